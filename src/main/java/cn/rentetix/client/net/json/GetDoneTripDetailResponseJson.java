/*
 * Response shape for one trip's detail. The head carries error code, message and transaction date
 * and time. The body is a flat set of strings: trip type, place from tripPro down to tripArea and
 * tripDoor, date, time, status, score, coordinates, sign date and time, tripName and the
 * law-prefixed contact fields.
 */
package cn.rentetix.client.net.json;

public class GetDoneTripDetailResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranTime;
        public String tranDate;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {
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
        public String lectureStt;
        public String tripScore;
        /**
         * Coordinates, like the score, arrive as strings, so any numeric use needs parsing first.
         */
        public String tripLatitude;
        public String tripLongitude;
        public String tripDoor;
        public String signDate;
        public String signTime;
        public String tripName;

    }
}
