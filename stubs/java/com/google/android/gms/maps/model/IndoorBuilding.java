// Stand-in for Google Play services maps' IndoorBuilding: its levels and which one is active.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IndoorBuilding {
    private final List<IndoorLevel> levels;
    private int activeLevelIndex;
    private GoogleMap map;

    public IndoorBuilding(List<IndoorLevel> levels, int defaultLevelIndex) {
        this.levels = Collections.unmodifiableList(new ArrayList<>(levels));
        this.activeLevelIndex = defaultLevelIndex;
        for (IndoorLevel level : this.levels) {
            level.building = this;
        }
    }

    public List<IndoorLevel> getLevels() {
        return levels;
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    // Called by GoogleMap.setFocusedBuilding, so that activating a level reaches the map's listener.
    public void setMap(GoogleMap map) {
        this.map = map;
    }

    void activate(IndoorLevel level) {
        activeLevelIndex = levels.indexOf(level);
        if (map != null && map.getOnIndoorStateChangeListener() != null) {
            map.getOnIndoorStateChangeListener().onIndoorLevelActivated(this);
        }
    }
}
