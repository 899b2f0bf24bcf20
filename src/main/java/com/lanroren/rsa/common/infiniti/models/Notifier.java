/*
 * Turns a push-notification JSON payload into a status-bar notification and keeps local records of
 * it in shared preferences and a call-request store. notify parses the Body, attaches a saved VIN
 * when the call ID contains a stored history key, and stores a per-VIN value from the event type.
 * It then compares the call ID and ETA with the last payload it posted. Only when either differs
 * does it post, save the payload as the latest one, and create or update the call-request record.
 * The event type picks the screen a tap opens.
 */
package com.lanroren.rsa.common.infiniti.models;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.DeviceUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifier {
    /**
     * One fixed ID is passed to every notify call, so a new notification replaces the one already
     * shown instead of stacking.
     */
    public static int PUSH_NOTIFICATION_ID = 2457;
    /**
     * Preference file mapping a call unique ID to the call-log ID returned by
     * CallRequestProvider.saveCallRequest.
     */
    public static final String UUID_DATABASE = "UUID_DATABASE";
    private NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * Constructor that obtains the notification service.
     */
    public Notifier(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates a notification and posts it to the notification bar.
     */
    public void notify(String title, String message, String json) {
        LogTool.d("Notifier", "message=" + json);
        int status = 0;
        int etaTime = 0;
        String lastUniqkey = "";
        String uniqkey = "";

        JSONObject object = null;

        // A payload that does not parse, or lacks a field read here, is dropped: nothing is
        // counted, posted or stored for it.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The event type later chooses the screen: 0 or 1 opens the push screen, 2 the
            // confirmation screen, any other value posts nothing.
            status = jsonObject.getJSONObject("Body").getInt("NotificationEventType");

            uniqkey = jsonObject.getJSONObject("Body").getString("RSACallUniqueID");
            // Body is changed in place, so the added Vin is seen by saveTypeCount and saveHistoty
            // through object.
            jsonObject = addHistoryVin(uniqkey, jsonObject);

            object = jsonObject.getJSONObject("Body");
            etaTime = jsonObject.getJSONObject("Body").getJSONObject("Service").getInt("EstimatedTimeOfArrivalInMinutes");

        } catch (JSONException e) {
            LogTool.e("Notifier", "notify", e);
            return;
        }

        // Runs for every payload that parses, including one that the duplicate check below then
        // ignores.
        saveTypeCount(object, status);

        String msg = "";
        int lastTime_ETA = 0;

        // If nothing has been stored yet, the parse below fails and the defaults stay: lastUniqkey
        // empty and lastTime_ETA 0.
        msg = SharePreferencesHelper.getDataString(mContext, "PUSH_NOTIFICATION__LAST_MESSAGES",
                "PUSH_NOTIFICATION__LAST_MESSAGES", "");

        try {
            JSONObject jsonObject = new JSONObject(msg);
            lastUniqkey = jsonObject.getJSONObject("Body").getString("RSACallUniqueID");
            lastTime_ETA = jsonObject.getJSONObject("Body").getJSONObject("Service").getInt("EstimatedTimeOfArrivalInMinutes");
        } catch (JSONException e) {
            LogTool.e("Notifier", "lastTimeDispatch", e);
        } catch (Exception e) {
            LogTool.e("Notifier", "lastTimeDispatch", e);
        }

        // Duplicate check: the payload is shown only if its ETA or call ID differs from the last
        // one shown. Example: after call A with ETA 30, another A with ETA 30 is ignored, while A
        // with ETA 25 or call B with ETA 30 is posted.
        if (lastTime_ETA != etaTime || !uniqkey.equals(lastUniqkey)) {
            createOurNotification(title, message, status, uniqkey, json);

            // Both keys get the same payload; the LAST_MESSAGES copy is what the duplicate check
            // reads back on the next call.
            SharePreferencesHelper.saveData(mContext, "PUSH_NOTIFICATION__LAST_MESSAGES",
                    "PUSH_NOTIFICATION__LAST_MESSAGES", json);
            SharePreferencesHelper.saveData(mContext, "PUSH_NOTIFICATION_MESSAGES",
                    "PUSH_NOTIFICATION_MESSAGES", json);

            saveHistoty(object, status, lastUniqkey, uniqkey);
        }
    }

    /**
     * Stores status + 1 under the VIN of each profile vehicle whose VIN equals Body's Vin, e.g.
     * event type 2 stores 3. If Body has no Vin, getString throws for each vehicle, is caught, and
     * nothing is stored.
     */
    private void saveTypeCount(JSONObject object, int status) {
        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(mContext);
        if (provider != null) {
            ArrayList<Vehicle> vehicles = provider.getVehicles();
            if (vehicles != null) {
                for (int i = 0; i < vehicles.size(); i++) {
                    Vehicle vehicle = vehicles.get(i);
                    String vin = vehicle.getVin();
                    try {
                        if (vin.equals(object.getString("Vin"))) {
                            SharePreferencesHelper.saveData(mContext, "notification_count", vin, status + 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Body is known to exist here, since notify read it with getJSONObject first. When the matched
     * history key's entry holds a non-empty VIN, that VIN is written into Body as Vin, and the
     * same object is returned.
     */
    private JSONObject addHistoryVin(String uniqkey, JSONObject jsonObject) {
        JSONObject body = jsonObject.optJSONObject("Body");
        String key = matchContainUUID(uniqkey);
        if (key != null && !key.equals("")) {
            String vin = SharePreferencesHelper.getDataString(mContext, "histroyProfile", key, "");
            if (vin != null && !vin.equals("")) {
                try {
                    body.put("Vin", vin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns the stored history key that occurs as a substring of the call ID, or an empty string
     * if none does; if several match, the last one the loop visits wins.
     */
    private String matchContainUUID(String uniqkey) {
        Map<String, ?> map = SharePreferencesHelper.getDataMap(mContext, "histroyProfile");
        Set<String> set = map.keySet();
        String key = "";
        for (String str : set) {
            if (uniqkey.contains(str)) {
                key = str;
            }
        }
        return key;
    }

    /**
     * Keeps one call-request record per call ID: a stored log ID means the record is updated,
     * otherwise a new record is saved and its ID stored for later payloads of the same call.
     */
    private void saveHistoty(JSONObject object, int status, String lastUniqkey, String uniqkey) {
        String callLogId = SharePreferencesHelper.getDataString(mContext, UUID_DATABASE, uniqkey, "");
        if (callLogId != null && !callLogId.equals("")) {
            CallRequestProvider.updateCallRequest(mContext, object, callLogId);
        } else {
            callLogId = CallRequestProvider.saveCallRequest(mContext, null, object);
            SharePreferencesHelper.saveData(mContext, UUID_DATABASE, uniqkey, callLogId);
        }
    }

    /**
     * Creates a notification and posts it to the notification bar.
     */
    private void createOurNotification(String tickerText, String contentText, int status, String uniqKey, String json) {
        long when = System.currentTimeMillis();
        Intent notificationIntent = null;
        Notification notification = new Notification(R.drawable.notification_icon2, tickerText, when);
        // The icon passed to the constructor is overwritten here with the system alert icon.
        notification.icon = android.R.drawable.ic_dialog_alert;
        // DEFAULT_ALL asks for the default sound, vibration and lights; FLAG_AUTO_CANCEL removes
        // the notification once it is tapped.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (status == 0 || status == 1) {
            notificationIntent = new Intent(mContext, PushNotificationActivity.class);
        } else if (status == 2) {
            notificationIntent = new Intent(mContext, ConfirmationActivity.class);

        } else {
            // Any other event type posts nothing and removes this call ID's entry from
            // histroyProfile.
            SharePreferencesHelper.delData(mContext, "histroyProfile", uniqKey);
            return;
        }
        // The five flags are combined: each addFlags keeps the ones set before it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The opened screen receives the whole raw payload under the MSG extra.
        notificationIntent.putExtra("MSG", json);
        RSARemoteView contentView = new RSARemoteView();
        // The title and text go into views of the custom layout, not the notification's standard
        // fields.
        contentView.setTextViewText(R.id.notification_title, tickerText);
        contentView.setTextViewText(R.id.notification_text, contentText);
        notification.contentView = contentView;
        // The PendingIntent opens the chosen screen when the notification is tapped.
        notification.contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With the fixed ID, and request code 0 with FLAG_UPDATE_CURRENT, a new payload replaces
        // both the shown notification and the extras of its pending intent.
        mNotificationManager.notify(PUSH_NOTIFICATION_ID, notification);

    }

    /**
     * Remote views using the status bar event layout.
     */
    class RSARemoteView extends RemoteViews {
        public RSARemoteView() {
            // Inner class, because it reads mContext to get the package that holds the layout.
            super(DeviceUtils.getPackageName(mContext), R.layout.status_bar_latest_event_content);
        }
    }
}
