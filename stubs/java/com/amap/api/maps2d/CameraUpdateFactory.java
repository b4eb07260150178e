package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/**
 * Stand-in for AMap's 2D map: makes camera moves.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
