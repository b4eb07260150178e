package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap's 2D map: a marker icon.
 */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
