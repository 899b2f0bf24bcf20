/*
 * Filters Android log calls by a global level: each method writes only when LOG_LEVEL is at or
 * above its threshold, from 5 for verbose down to 1 for error.
 */
package com.zalroria.rsa.utils;

import android.util.Log;

public class LogTool {
	// 5 verbose, 4 debug, 3 info, 2 warning, 1 error
	public static int LOG_LEVEL = 5;
	
	public static void v(String TAG, String message) {
		if (LOG_LEVEL >= 5) {
			Log.v(TAG, message);
		}
	}
	
	public static void v(String TAG, String message, Throwable tr) {
		if (LOG_LEVEL >= 5) {
			Log.v(TAG, message, tr);
		}
	}
	
	public static void d(String TAG, String message) {
		if (LOG_LEVEL >= 4) {
			Log.d(TAG, message);
		}
	}
	
	public static void d(String TAG, String message, Throwable tr) {
		if (LOG_LEVEL >= 4) {
			Log.d(TAG, message, tr);
		}
	}
	
	public static void i(String TAG, String message) {
		if (LOG_LEVEL >= 3) {
			Log.i(TAG, message);
		}
	}
	
	/**
	 * Unlike the others, this overload has package access, so only classes in this package can
	 * call it.
	 */
	static void i(String TAG, String message, Throwable tr) {
		if (LOG_LEVEL >= 3) {
			Log.i(TAG, message, tr);
		}
	}
	
	public static void w(String TAG, String message) {
		if (LOG_LEVEL >= 2) {
			Log.w(TAG, message);
		}
	}
	
	public static void w(String TAG, String message, Throwable tr) {
		if (LOG_LEVEL >= 2) {
			Log.w(TAG, message, tr);
		}
	}
	
	public static void e(String TAG, String message) {
		if (LOG_LEVEL >= 1) {
			Log.e(TAG, message);
		}
	}
	
	public static void e(String TAG, String message, Throwable tr) {
		if (LOG_LEVEL >= 1) {
			Log.e(TAG, message, tr);
		}
	}
}
