/*
 * Trip detail response whose body has every field of GetDoneTripDetailResponseJson's body plus
 * lawId, perNums, orderNo, signPhoto, evaStt and detailNums. Every field is a string, including
 * counts, score and coordinates, so callers parse any numbers themselves.
 */
package cn.rentetix.client.net.json;

public class LawyerTripDetailResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String tripBusType;
        public String tripPro;
        public String tripCity;
        public String tripDistrict;
        public String tripArea;
        public String tripDate;
        public String tripStt;
        public String lawId;
        public String lawHead;
        public String lawName;
        public String lawMobileno;
        public String lawCompany;
        public String perNums;
        public String lectureStt;
        public String tripScore;
        public String tripLatitude;
        public String tripLongitude;
        public String tripDoor;
        public String orderNo;
        public String signDate;
        public String signTime;
        public String tripTime;
        public String tripName;
        public String signPhoto;
        public String evaStt;
        public String detailNums;

    }
}
