package com.lanroren.rsa.common.infiniti.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gcm.GCMRegistrar;
import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.RSAUpdatesHelper;

/**
 * Receives the app's own broadcasts (Constants.Notification, Constants.C2DM): a service event,
 * the retry of the notification fetch, the push-token submit and the stale-update check; and the
 * push service's message, which makes the app fetch its notification data.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch, since each test calls equals on the constant.
		String action = intent.getAction();
		LogTool.d("NotificationReceiver", "action=" + action);
		if (Constants.Notification.PUSH.equals(action)) {
			// MSG is the gateway's whole reply for the event.
			new Notifier(context).notify(context.getString(R.string.app_name),
					context.getString(R.string.push_activity_title), intent.getStringExtra(Constants.MSG));
		} else if (Constants.Notification.RETRY.equals(action) || Constants.C2DM.RECEIVE_INTENT.equals(action)) {
			// A push message says an event is due: it is fetched as a retry fetches it.
			new RSAUtils(context).getNotificationData();
		} else if (Constants.C2DM.REGISTRATION_SEND_TO_CCAS_INTENT.equals(action)) {
			// The application context, since the registration handler outlives this call.
			Context appContext = context.getApplicationContext();
			// The token is read at send time, so the one currently registered is sent.
			new RSAUtils(appContext).sendRegisterIdToCCAS(GCMRegistrar.getRegistrationId(appContext));
		} else if (Constants.Notification.CLEAR_TRIGGER.equals(action)) {
			// Checks at once, then every PUSH_NOTIFICATION_CHECK_OUT_OF_DATE_INTERVAL (10 minutes).
			PendingIntent clearIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(Constants.Notification.CLEAR_OUT_OF_DATE), 0);
			// Request code 0 and flags 0 give back the same PendingIntent each time, so
			// setRepeating replaces the earlier alarm instead of adding a second one.
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake the device; a check that falls due during sleep runs
			// when the device wakes.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
					Constants.PUSH_NOTIFICATION_CHECK_OUT_OF_DATE_INTERVAL, clearIntent);
			// A static flag, held only as long as this process lives.
			RSApplication.isScheduled = true;
		} else if (Constants.Notification.CLEAR_OUT_OF_DATE.equals(action)) {
			// isUpdatable deletes a stored update dispatched more than 24 hours ago.
			RSAUpdatesHelper.isUpdatable(context);
		}
	}
}
