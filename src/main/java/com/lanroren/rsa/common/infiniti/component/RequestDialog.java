package com.lanroren.rsa.common.infiniti.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;

/**
 * The "sending data" dialog: R.layout.progressdialog with a title, a message and a spinner. It
 * is not cancelable; its owner cancels it when the reply comes.
 */
public class RequestDialog extends Dialog {
	private String mTitle;
	private String mMessage;

	public RequestDialog(Context context, String title, String message) {
		super(context);
		// Title and message are stored before setContentView below, because the override reads
		// them.
		mTitle = title;
		mMessage = message;
		// The title feature has to be requested before any content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.progressdialog);
	}

	/**
	 * Fills the title and message again whenever the layout is set, since callers may set it
	 * again after show().
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		((TextView) findViewById(R.id.progress_title)).setText(mTitle);
		((TextView) findViewById(R.id.progress_message)).setText(mMessage);
	}
}
