// Stand-in for the analytics session (no usable release is served); own code.
package com.localytics.android;

import android.content.Context;

import java.util.Map;

/**
 * Accepts the screens and events it is given and sends nothing.
 */
public class LocalyticsSession {

    /**
     * The app key is ignored.
     */
    public LocalyticsSession(Context context, String appKey) {
    }

    public void open() {
    }

    public void close() {
    }

    public void upload() {
    }

    public void tagScreen(String screen) {
    }

    public void tagEvent(String event) {
    }

    public void tagEvent(String event, Map<String, String> attributes) {
    }
}
