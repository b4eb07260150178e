/*
 * Trip detail response whose body adds detailId to the trip and law fields of
 * GetDoneTripDetailResponseJson's body, but has no tripScore, tripDoor, signDate or signTime.
 * Coordinates and every other value are strings.
 */
package cn.rentetix.client.net.json;

public class TripDetailResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String detailId;
        public String tripBusType;
        public String tripPro;
        public String tripCity;
        public String tripDistrict;
        public String tripArea;
        public String tripDate;
        public String tripTime;
        public String tripStt;
        public String lawHead;
        public String lawName;
        public String lawMobileno;
        public String lawCompany;
        public String tripLatitude;
        public String tripLongitude;
        public String lectureStt;
        public String tripName;
    }

}
