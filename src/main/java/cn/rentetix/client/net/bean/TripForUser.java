/*
 * User-side work order, with the same location, schedule and lawyer fields as Trip, plus evaStt.
 * It has no tripStt or tripDoor.
 */
package cn.rentetix.client.net.bean;

/**
 * Description : 用户端工单
 */

public class TripForUser {
    // 签到状态
    public String signStt;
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
    // 微创类型
    public String tripBusType;

    public String distance;

    public String lawName;
    public String lawHead;
    public String lawCompany;
    public String lawMobileno;

    // 评价状态
    public String evaStt;
}
