/*
 * Collects a phone number in a dialog and keeps it only when valid. show builds the field and an
 * OK/Cancel dialog, and the OK handler turns the text into digits, checks their formatted form,
 * and writes the digits to the profile's person. Only then does it call ICallBack.afterValidated.
 * Cancel, an invalid number or a failed save all end without the callback.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.component.PhoneNumberEdit;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.ParameterCheckHelper;

/**
 * Asks for the phone number when the profile has none, stores a valid one as the profile phone
 * (ten digits) and then calls back.
 */
public class InputNumberDialogHelper {

	public interface ICallBack {
		void afterValidated();
	}

	private Context mContext;

	public InputNumberDialogHelper(Context context) {
		mContext = context;
	}

	/**
	 * The form of the emergency button; the dialog is the same.
	 */
	public InputNumberDialogHelper(Context context, boolean isEmergency) {
		this(context);
	}

	public void show(final ICallBack callBack) {
		final PhoneNumberEdit edit = new PhoneNumberEdit(mContext);
		edit.setInputType(InputType.TYPE_CLASS_PHONE);
		edit.setHint(R.string.input_number_hint);
		new AlertDialog.Builder(mContext).setTitle(R.string.input_number_title).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both "5551234567" and "(555)123-4567" are taken.
						String phone = PhoneNumberUtil.decodePhoneNumber(edit.getText().toString().trim());
						// The check sees the "(555)123-4567" form that encodePhoneNumber makes
						// from ten digits; shorter input reaches it unchanged.
						if (!ParameterCheckHelper.checkPhoneNumber(PhoneNumberUtil.encodePhoneNumber(phone))) {
							// The OK button has already closed the input dialog, so after this
							// alert there is no callback and show must be called again.
							DialogHelper.alertDialog(mContext, R.string.lack_number, R.string.ok);
							return;
						}
						ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(mContext);
						try {
							provider.saveProfileItemData(provider.getPersonInfo(), "Phone", phone);
						} catch (RSAException e) {
							LogTool.e("InputNumberDialogHelper", "show", e);
							return;
						}
						callBack.afterValidated();
					}
				}).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
	}
}
