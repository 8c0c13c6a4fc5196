// Stand-in for Google Play services maps' IndoorBuilding: its levels and which one is active.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IndoorBuilding {
    private final List<IndoorLevel> levels;
    private int activeLevelIndex;
    private final GoogleMap map;

    // Activating a level tells the map's indoor listener.
    public IndoorBuilding(GoogleMap map, List<IndoorLevel> levels, int defaultLevelIndex) {
        // Google Play services has no public constructor here, since the map builds buildings
        // itself; this stub takes the map, levels and default index from the caller.
        this.map = map;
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

    void activate(IndoorLevel level) {
        activeLevelIndex = levels.indexOf(level);
        if (map.getOnIndoorStateChangeListener() != null) {
            map.getOnIndoorStateChangeListener().onIndoorLevelActivated(this);
        }
    }
}
