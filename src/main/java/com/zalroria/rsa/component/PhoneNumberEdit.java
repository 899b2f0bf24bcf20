/*
 * Phone-number EditText, capped at 13 characters, that shows ten typed characters as (ddd)ddd-dddd
 * and strips that punctuation again when the formatted text is edited. Its TextWatcher checks the
 * old text in beforeTextChanged to set one of two flags. It then acts on that flag in
 * afterTextChanged, replacing the text and moving the cursor to the end. The one-argument
 * constructor delegates, and the other two install the length filter and the watcher.
 */
package com.zalroria.rsa.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PhoneNumberEdit extends EditText {
	public PhoneNumberEdit(Context context) {
		this(context, null);
	}

	public PhoneNumberEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLength();
		addTextChangedListener(mWatcher);
	}

	public PhoneNumberEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMaxLength();
		addTextChangedListener(mWatcher);
	}

	private TextWatcher mWatcher = new TextWatcher() {
		private boolean mFirstInput = false;
		private boolean mUnformat = false;

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Example: typing into an empty field sets mFirstInput, and once the text reaches
			// 1234567890 it becomes (123)456-7890, which is 13 characters.
			if (mFirstInput && str.length() == 10) {
				setText(formatPhoneNumber(str));
				hideKeys();
				setSelection(getText().toString().length());
				mFirstInput = false;
			}
			if (mUnformat) {
				// Cleared before setText, which re-enters this watcher, so the nested callback
				// does not strip again; mFirstInput is then set so that the next 10-character text
				// is formatted.
				mUnformat = false;
				setText(unFormat(str));
				setSelection(getText().toString().length());
				mFirstInput = true;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (s == null || s.length() == 0)
				mFirstInput = true;
			else if (s.length() == 13)
				mUnformat = true;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private String unFormat(final String phoneNumber) {
		return phoneNumber.replaceFirst("\\(", "").replaceFirst("\\)", "")
				.replaceFirst("\\-", "");
	}

	private String formatPhoneNumber(final String phoneNumber) {
		StringBuilder sb = new StringBuilder(phoneNumber);
		sb.insert(0, "(");
		sb.insert(4, ")");
		sb.insert(8, "-");
		return sb.toString();
	}

	private void setMaxLength() {
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(13);
		setFilters(fArray);
	}

	private void hideKeys(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
