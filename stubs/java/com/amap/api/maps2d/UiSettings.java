package com.amap.api.maps2d;

/**
 * Stand-in for AMap's 2D map: which controls show; the stand-in map draws none of them.
 */
public class UiSettings {
    boolean myLocationButton;
    boolean compass;
    boolean zoomControls;
    boolean scaleControls;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
