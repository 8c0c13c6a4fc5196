// Stand-in for Google Play services analytics' GoogleAnalytics: hands out trackers that only record hits; sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    // One instance per application context; a new application (e.g. the next test) gets a fresh one.
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /**
     * The tracking id only reaches Tracker, whose constructor ignores it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
