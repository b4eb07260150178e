/*
 * User-side trip record that combines Trip's fields with evaStt and tripScore. It implements
 * Serializable so it can go through Java serialization.
 */
package cn.rentetix.client.net.bean;

/**
 * Description : 用户端微创信息
 */

public class TripUser implements java.io.Serializable {

    public String tripNo;
    // 微创名称
    public String tripName;
    public String tripLongitude;
    public String tripLatitude;
    // 微创行政信息
    public String tripPro;
    public String tripCity;
    public String tripDistrict;
    public String tripArea;

    public String tripDate;
    // 微创开始时间
    public String tripTime;

    // 微创状态
    public String tripStt;

    /**
     * Kept as a string like every other field here, with no parsing on the client side.
     */
    public String tripBusType;
    // 微创具体地址
    public String tripDoor;
    // 微创距离
    public String distance;

    public String lawName;
    public String lawHead;
    public String lawCompany;
    public String lawMobileno;

    // 签到状态
    public String signStt;

    // 评价状态
    public String evaStt;

    // 评分
    public String tripScore;
}
