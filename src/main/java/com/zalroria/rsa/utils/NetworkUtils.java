/*
 * Checks through ConnectivityManager whether the device has an active, connected network. The
 * dialog overloads of isConnected also ask DialogHelper to show an alert when there is none. That
 * alert is posted, so these methods return false before the user sees or answers it, and the
 * answer comes later through the callback or listener.
 */
package com.zalroria.rsa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
	/**
	 * Returns true only when an active network exists and is connected; a network that is still
	 * connecting gives false. The network details are logged only in the connected case.
	 */
	private static boolean haveInternet(Context context) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			result = true;
			Log.d("NetworkUtils", "getTypeName" + info.getTypeName());
	    	Log.d("NetworkUtils", "isAvailable" + info.isAvailable());
	    	Log.d("NetworkUtils", "isConnected" + info.isConnected());
	    	Log.d("NetworkUtils", "isConnectedOrConnecting" + info.isConnectedOrConnecting());
	    	Log.d("NetworkUtils", "isFailover" + info.isFailover());
	    	Log.d("NetworkUtils", "isRoaming" + info.isRoaming());
		}
		return result;
	}	
	
	/*
	 * show dialog if no network
	 */
	public static boolean isConnected(Context context, int title, int msg, int retry, int close, DialogHelper.RSADialogCallback callback) {		
		boolean result = false;
		
    	result = NetworkUtils.haveInternet(context);
    	Log.d("NetworkUtils", "result=" + result);
    	if (!result) {
    		DialogHelper.alertDialog(context, title, msg, retry, close, callback);
    	}		
        	
		return result;
	}
	
	public static boolean isConnected(Context context, int msg, int retry, int cls, DialogHelper.RSADialogCallback callback) {		
		boolean result = false;
		
    	result = NetworkUtils.haveInternet(context);
    	Log.d("NetworkUtils", "result=" + result);
    	if (!result) {
    		DialogHelper.alertDialog(context, msg, retry, cls, callback);
    	}		
        	
		return result;
	}
	
	/*
	 * show dialog if no network
	 */
	public static boolean isConnected(Context context, int msg, int btn) {		
		boolean result = false;
		
    	result = NetworkUtils.haveInternet(context);
    	Log.d("NetworkUtils", "result=" + result);
    	if (!result) {
    		DialogHelper.alertDialog(context, msg, btn);
    	}		
        	
		return result;
	}
	
	/**
	 * Same check without any dialog, so it needs no Looper.
	 */
	public static boolean isConnected(Context context) {		
		boolean result = false;
		
    	result = NetworkUtils.haveInternet(context);
    	
		return result;
	}
}
