package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's location client (AMap's service, key and device can't be reached here): hands
 * on to Android's LocationManager. A one-shot request answers with the newest known fix, or with
 * an error code when there is none; otherwise it also follows the updates at the interval.
 */
public class AMapLocationClient {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override public void onLocationChanged(Location location) { deliver(new AMapLocation(location)); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Unlike AMap, which works out a fresh position, this stub answers only from fixes Android
     * already holds. With none cached, a one-shot request reports ERROR_CODE_FAILURE_LOCATION at
     * once.
     */
    public void startLocation() {
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
            if (newest != null) {
                deliver(new AMapLocation(newest));
            } else if (option.onceLocation) {
                deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION));
            }
            if (!option.onceLocation) {
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
        }
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
