package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse geocoding answer: the parts of an address.
 */
public class RegeocodeAddress {
    /**
     * Only these four parts are kept; AMap's class also gives the adcode, township, roads and
     * POIs.
     */
    final String province;
    final String city;
    final String district;
    final String formatAddress;

    RegeocodeAddress(String province, String city, String district, String formatAddress) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
