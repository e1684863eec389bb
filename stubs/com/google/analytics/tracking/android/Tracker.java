package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics v2 tracker: views and events are accepted, logged and sent
 * nowhere.
 */
public class Tracker {

    private static final String TAG = "Tracker";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screenName) {
        Log.v(TAG, trackingId + " view " + screenName);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.v(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
