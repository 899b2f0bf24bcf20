package com.lanroren.rsa.common.infiniti.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while the current location is looked up.
 */
public class LocationProgressDialog extends ProgressDialog {
	/**
	 * Behaves as a plain ProgressDialog; only the type is its own.
	 */
	public LocationProgressDialog(Context context) {
		super(context);
	}
}
