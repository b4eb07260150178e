package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's 2D map (AMap's service, key and device can't be reached here): a point.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given, unlike AMap, which clamps and wraps.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
