// Stand-in for Google Play services maps' IndoorLevel: a named floor of an IndoorBuilding.
package com.google.android.gms.maps.model;

public final class IndoorLevel {
    private final String name;
    private final String shortName;
    IndoorBuilding building;

    public IndoorLevel(String name, String shortName) {
        this.name = name;
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    // Makes this the active level of its building and tells the map's indoor listener.
    public void activate() {
        if (building != null) {
            building.activate(this);
        }
    }
}
