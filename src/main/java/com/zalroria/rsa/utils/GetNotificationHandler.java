/*
 * Handles the result of a notification fetch, delivered as a Message to the service that owns this
 * handler. If the JSON Body holds a notification, the response is broadcast within the app and the
 * service stops. A failure sets an alarm that broadcasts a retry action three minutes later, and
 * too many failures stop the service without one. The failure count is static, so all instances
 * share it for the life of the process.
 */
package com.zalroria.rsa.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zalroria.rsa.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationHandler extends Handler {
	public static final int BEST_EFFORT_TIMES = 2;
	public static final int BACK_OFF = 3 * 60 * 1000; // 3 minutes
	/**
	 * Counts failures in a row; it goes back to 0 on success and when the handler gives up.
	 */
	private static int retry_num = 0;
	private Service mService;

	public GetNotificationHandler(Service service) {		
		mService = service;
	}

	/**
	 * With BEST_EFFORT_TIMES at 2, failures one and two set an alarm, and failure three resets the
	 * count and stops the service. Request code 0 and the fixed action give an equal PendingIntent
	 * each time, so a new alarm replaces one that is still pending.
	 */
	private void retry() {
		retry_num++;
		LogTool.d("GetNotificationHandler", "retry_num=" + retry_num);
		if (retry_num > BEST_EFFORT_TIMES) {
			LogTool.d("GetNotificationHandler", "give up because retry_num(" + retry_num + ") > BEST_EFFORT_TIMES(" + BEST_EFFORT_TIMES + ")");
			retry_num = 0;
			mService.stopSelf();
		} else {
			Intent retryIntent = new Intent("com.crosscountry.notification.retry");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mService, 0, retryIntent, 0);
			AlarmManager am = (AlarmManager)mService.getSystemService(Service.ALARM_SERVICE);
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + BACK_OFF, pendingIntent);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Only logged: an error message neither retries nor stops the service.
		case Constants.EVENT_TIME_TO_LOAD_ERROR:
			LogTool.d("error message", msg.getData().getString("error"));
			break;
		case Constants.EVENT_TIME_TO_LOAD_DATA:
			// An Exception in obj counts as a failure; any other non-JSON obj, null included, is
			// dropped with no retry or stop.
			if (!(msg.obj instanceof JSONObject))
			{
				if (msg.obj instanceof Exception) {
					retry();
				}
				return ;
			} else {
				final JSONObject jo = (JSONObject) msg.obj;
				LogTool.d("main handle", jo.toString());
				try {
					Object body = jo.get("Body");
					if (JSONObject.NULL.equals(body)) {
						retry();
						return ;
					}
					JSONObject json_body = (JSONObject)body;
					// A usable Body has NotificationEventType and a non-null ServiceProvider;
					// anything else, or a Body that cannot be read, retries.
					if (json_body.has("NotificationEventType")) {
						Object serviceProvider = json_body.get("ServiceProvider");
						if (JSONObject.NULL.equals(serviceProvider)) {
							retry();
							return ;
						}
					} else {
						retry();
						return ; 
					}
					
					// setPackage keeps the broadcast inside this app, and the whole response, not
					// just Body, travels as the MSG extra.
					Intent pushIntent = new Intent("com.crosscountry.notification.push");
					pushIntent.setPackage(mService.getPackageName());
					Log.v("GetNotificationHandler packageName", "........." + mService.getPackageName());
					pushIntent.putExtra("MSG", jo.toString());
					mService.sendBroadcast(pushIntent);
					// A fetch that succeeds starts the count of failures afresh.
					retry_num = 0;
					mService.stopSelf();
				} catch (JSONException e) {
					LogTool.e("GetNotificationHandler", "handleMessage", e);
					retry();
				}
			}
            break;
		default:
			break;
		}
	}
}
