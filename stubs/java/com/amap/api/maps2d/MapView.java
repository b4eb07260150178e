package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;

/**
 * Stand-in for AMap's 2D map view (AMap's tiles, key and device can't be reached here): a plain
 * view that keeps the camera, the markers and the listeners, and draws each marker at its place
 * on a plain background.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.attach(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here; AMap's MapView needs them to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    /**
     * Every touch is consumed and handed to the listener, but unlike AMap no gesture pans or zooms
     * the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Point at = toScreen(marker);
            if (marker.getOptions().getIcon() != null && marker.getOptions().getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getOptions().getIcon().getBitmap(),
                        at.x - marker.getOptions().getIcon().getBitmap().getWidth() / 2f,
                        at.y - marker.getOptions().getIcon().getBitmap().getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(at.x, at.y, 12, paint);
            }
        }
    }

    private Point toScreen(Marker marker) {
        double scale = 256 * Math.pow(2, map.zoom);
        double dx = (marker.getPosition().longitude - map.target.longitude) / 360 * scale;
        double dy = (mercator(map.target.latitude) - mercator(marker.getPosition().latitude)) * scale;
        return new Point((int) (getWidth() / 2.0 + dx), (int) (getHeight() / 2.0 + dy));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
