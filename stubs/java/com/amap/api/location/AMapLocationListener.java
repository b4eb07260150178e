package com.amap.api.location;

/**
 * Stand-in for AMap's location listener (AMap's service, key and device can't be reached here).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
