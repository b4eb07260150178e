package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's 2D map: how the own location shows; the stand-in map uses only the type,
 * to know whether the camera follows the location.
 */
public class MyLocationStyle {
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;

    private int type = 4;

    /**
     * Ignored here; AMap uses it as the locating interval.
     */
    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
