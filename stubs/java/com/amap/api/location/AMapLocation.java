/*
 * Built from a platform Location (type 1 for gps, else 6) or from an error code.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result: an Android Location with an error code (0 = a fix).
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private int locationType;

    public AMapLocation(Location location) {
        super(location);
        locationType = "gps".equals(location.getProvider()) ? 1 : 6;
    }

    public AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }
}
