// Stand-in for Google Play services maps' IndoorLevel: a named floor of an IndoorBuilding.
package com.google.android.gms.maps.model;

public final class IndoorLevel {
    private final String name;
    IndoorBuilding building;

    /**
     * Google Play services gives IndoorLevel no public constructor; this stub does.
     */
    public IndoorLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Makes this the active level of its building and tells the map's indoor listener.
    public void activate() {
        if (building != null) {
            building.activate(this);
        }
    }
}
