/*
 * A value holder filled once through the constructor, with getters and no setters. Every field is
 * a String, coordinates and floor count included, so callers must parse lat, lng and the floor
 * count themselves.
 */
package in.calbevio.models;

/**
 * A mall shown as a marker on the map.
 */
public class Mall {

    private String mMallId;
    private String mMallName;
    private String mLat;
    private String mLng;
    private String mNumberOfFloors;
    private String mLocation;
    private String mLogo;

    /**
     * The arguments are positional and all Strings, so swapping two of them, such as lat and lng,
     * still compiles.
     */
    public Mall(String mallId, String mallName, String lat, String lng, String numberOfFloors, String location, String logo) {
        mMallId = mallId;
        mMallName = mallName;
        mLat = lat;
        mLng = lng;
        mNumberOfFloors = numberOfFloors;
        mLocation = location;
        mLogo = logo;
    }

    public String getMallId() {
        return mMallId;
    }

    public String getMallName() {
        return mMallName;
    }

    public String getLat() {
        return mLat;
    }

    public String getLng() {
        return mLng;
    }

    public String getNumberOfFloors() {
        return mNumberOfFloors;
    }

    public String getLogo() {
        return mLogo;
    }
}
