/*
 * A clickable link span that asks the user to confirm a call to the stored phone number before
 * placing it. With directCall set, confirming starts an ACTION_CALL intent from the given context;
 * otherwise the number and name are handed to RSAUtils.doNormalCall. Cancel only dismisses the
 * dialog.
 */
package com.lanroren.rsa.common.infiniti.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;

public class CallSpan extends URLSpan {
	private Context context;
	private String mPhoneNum;
	private String callName;
	private boolean directCall = false;

	public CallSpan(String url, Context context, String phoneNum, String callName, boolean directCall) {
		// URLSpan keeps the url, but the onClick below does not call super and works only from the
		// phone number.
		super(url);
		this.context = context;
		this.mPhoneNum = phoneNum;
		this.callName = callName;
		this.directCall = directCall;
	}

	@Override
	public void onClick(View widget) {
		// Both branches show the same prompt and differ only in what the Call button does.
		if (directCall) {
			new AlertDialog.Builder(context).setMessage("Do you want to call " + mPhoneNum + " ?")
					.setPositiveButton(R.string.supportmain_alert_call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + mPhoneNum));
							// ACTION_CALL dials without a further prompt and needs the CALL_PHONE
							// permission granted to the app.
							context.startActivity(callIntent);
						}
					}).setNegativeButton(R.string.supportmain_alert_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
		} else {
			new AlertDialog.Builder(context).setMessage("Do you want to call " + mPhoneNum + " ?")
					.setPositiveButton(R.string.supportmain_alert_call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new RSAUtils is built for each confirmed call, using the span's
							// context.
							new RSAUtils(context).doNormalCall(mPhoneNum, callName);
						}
					}).setNegativeButton(R.string.supportmain_alert_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
		}

	}
}
