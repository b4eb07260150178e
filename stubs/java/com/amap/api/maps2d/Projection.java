package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

/**
 * Stand-in for AMap's 2D map: turns screen points into map points with the Web Mercator
 * projection of the map's camera (256-pixel tiles, the camera target at the view's centre).
 */
public class Projection {
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    public LatLng fromScreenLocation(Point point) {
        AMap map = view.getMap();
        double scale = 256 * Math.pow(2, map.zoom);
        double centerX = (map.target.longitude + 180) / 360 * scale;
        double sin = Math.sin(Math.toRadians(map.target.latitude));
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        double x = centerX + point.x - (view.getLeft() + view.getWidth() / 2.0);
        double y = centerY + point.y - (view.getTop() + view.getHeight() / 2.0);
        double longitude = x / scale * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new LatLng(latitude, longitude);
    }
}
