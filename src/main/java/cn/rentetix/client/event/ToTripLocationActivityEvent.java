/*
 * Carries two doubles, lat and lng, set together by the constructor and publicly writable.
 */
package cn.rentetix.client.event;

/**
 * 跳转到出行位置页面事件
 */
public class ToTripLocationActivityEvent {
    public double lat;
    public double lng;

    public ToTripLocationActivityEvent(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
