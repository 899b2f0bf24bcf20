package com.zalroria.rsa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the app and the device.
 */
public class DeviceUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The device id from the TelephonyManager; READ_PHONE_STATE is asked for before it is read.
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE granted, this call throws a SecurityException.
		return manager.getDeviceId();
	}
}
