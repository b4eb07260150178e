/*
 * Holds one demand record in public string fields: ids, name, types, date, time, longitude,
 * latitude, description and demStt.
 */
package cn.rentetix.client.net.bean;

public class Demand {
    public String demId;
    public String lawId;
    public String demName;
    public String demType;
    public String demDetailType;
    public String demDate;
    public String demTime;
    public String demLongitude;
    public String demLatitude;
    public String demDesc;
    public String demStt;
}
