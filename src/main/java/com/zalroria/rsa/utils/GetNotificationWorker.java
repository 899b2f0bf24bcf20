/*
 * Runs one notification request as a Runnable, posting the JSON request as text to the URL through
 * RSAHttpHelper and handing it the handler.
 */
package com.zalroria.rsa.utils;

import android.os.Handler;

import org.json.JSONObject;

public class GetNotificationWorker implements Runnable {
	private JSONObject mRequest;
	private String mUrl;
	private Handler mHandler;
	
	public GetNotificationWorker(JSONObject request, String url, Handler handler) {
		mRequest = request;
		mUrl = url;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			RSAHttpHelper httpHelper = new RSAHttpHelper();
			httpHelper.doPost(mUrl, mRequest.toString(), mHandler);
			LogTool.d("GetNotificationWorker", "request=" + mRequest.toString());
		} catch (Exception e) {
			LogTool.e("GetNotificationWorker", e.getMessage());
		}
	}
}
