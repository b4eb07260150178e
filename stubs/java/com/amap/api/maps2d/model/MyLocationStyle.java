package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's 2D map: how the own location shows.
 */
public class MyLocationStyle {
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;

    long interval = 2000;
    int type = 4;
    boolean show = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.show = show;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
