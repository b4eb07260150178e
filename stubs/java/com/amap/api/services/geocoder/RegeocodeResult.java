/*
 * Only holds the address it was built with.
 */
package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse geocoding result.
 */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
