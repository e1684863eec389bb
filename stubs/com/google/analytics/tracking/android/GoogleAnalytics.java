package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics v2 SDK, which is not served: it hands out trackers that send
 * nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
