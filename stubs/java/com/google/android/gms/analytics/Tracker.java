// Stand-in for Google Play services analytics' Tracker: takes the screen name and the hits, and sends them nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Drops each hit, where the library's Tracker sends it.
     */
    public void send(Map<String, String> hit) {
    }
}
