// Stand-in for Google Play services analytics' Tracker: keeps the screen name and every hit it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    // Stores a copy of the hit, with the current screen name under "&cd" as the tracker would attach it.
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new LinkedHashMap<>(hit);
        if (screenName != null && !copy.containsKey("&cd")) {
            copy.put("&cd", screenName);
        }
        sentHits.add(copy);
    }

    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(sentHits);
    }
}
