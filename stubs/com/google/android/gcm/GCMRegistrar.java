// Stand-in for the push service's client registrar (no usable release is served); own code.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Keeps the app's push registration id in the app's "C2DM_DATA" preferences, key
 * "registration_id", where the app's own code reads it too (RegistrationHandler).
 */
public final class GCMRegistrar {

    private static final String PREFS = "C2DM_DATA";
    private static final String KEY = "registration_id";
    /**
     * The app's own action for "send the registration id to the server"; its receiver reads the
     * id with {@link #getRegistrationId(Context)}.
     */
    private static final String SEND_TO_SERVER = "com.crosscountry.push.sendtoccas";

    private GCMRegistrar() {
    }

    /**
     * The stand-in needs no push service on the device, so every device passes.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The stand-in delivers through the app's own broadcast, so there is nothing to check.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * @return the kept registration id, "" before {@link #register(Context, String)}; from then on
     *         the push service delivers to this app what is sent to the id
     */
    public static String getRegistrationId(Context context) {
        String id = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        if (id.length() > 0) {
            // Unlike the real service, delivery here starts only once the id is read back; until
            // then PushServer drops sends to it.
            PushServer.holds(id, context);
        }
        return id;
    }

    /**
     * Makes up a registration id, keeps it, and hands it to the app later through the app's
     * send-to-server broadcast, as the push service would call back once registered.
     */
    public static void register(Context context, String senderId) {
        String id = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, id).commit();
        Intent intent = new Intent(SEND_TO_SERVER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY, id);
        context.sendBroadcast(intent);
    }
}
