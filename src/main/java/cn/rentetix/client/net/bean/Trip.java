/*
 * Lawyer-side work-order record with location, schedule, status, distance, assigned lawyer and
 * sign-in status, all held as strings.
 */
package cn.rentetix.client.net.bean;

/**
 * Description : 微创
 */

public class Trip {
    public String tripNo;
    public String tripName;
    public String tripLongitude;
    public String tripLatitude;
    public String tripPro;
    public String tripCity;
    public String tripDistrict;
    public String tripArea;

    public String tripDate;
    public String tripTime;

    public String tripStt;
    public String tripBusType;
    public String tripDoor;

    public String distance;

    public String lawName;
    public String lawHead;
    public String lawCompany;
    public String lawMobileno;

    public String signStt;


    /**
     * Must be declared by hand: once the copy constructor exists, Java no longer supplies an
     * implicit no-arg constructor.
     */
    public Trip() {}


    /**
     * A null argument leaves every field null rather than throwing. All fields are Strings, which
     * are immutable, so the field-by-field copy shares no mutable state with the source.
     */
    public Trip(Trip trip) {
        if (trip != null) {
            tripNo = trip.tripNo;
            tripName = trip.tripName;
            tripLongitude = trip.tripLongitude;
            tripLatitude = trip.tripLatitude;
            tripPro = trip.tripPro;
            tripCity = trip.tripCity;
            tripDistrict = trip.tripDistrict;
            tripArea = trip.tripArea;
            tripDate = trip.tripDate;
            tripTime = trip.tripTime;
            tripStt = trip.tripStt;
            tripBusType = trip.tripBusType;
            tripDoor = trip.tripDoor;
            distance = trip.distance;
            lawName = trip.lawName;
            lawHead = trip.lawHead;
            lawCompany = trip.lawCompany;
            lawMobileno = trip.lawMobileno;
            signStt = trip.signStt;
        }
    }
}
