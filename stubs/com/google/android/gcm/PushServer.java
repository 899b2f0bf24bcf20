// Stand-in for the push service itself, from its server to the device's delivery; own code.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers a message sent to a registration id to the app that holds the id, as the push
 * service's RECEIVE broadcast with the message under "message". {@link GCMRegistrar} tells it
 * which app holds an id.
 */
public final class PushServer {

    private static final Map<String, Context> sHolders = new ConcurrentHashMap<String, Context>();

    private PushServer() {
    }

    static void holds(String registrationId, Context context) {
        sHolders.put(registrationId, context.getApplicationContext());
    }

    /**
     * Sends the message to the app holding the id; an id no app holds is dropped.
     */
    public static void send(String registrationId, String message) {
        Context app = sHolders.get(registrationId);
        if (app == null) {
            return;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", message);
        app.sendBroadcast(intent);
    }
}
