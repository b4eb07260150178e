/*
 * Public-field data holder for one lawyer, including the ids and names of the community, street
 * and area the lawyer belongs to.
 */
package cn.rentetix.client.net.bean;

public class Lawyer {
    public String lawId;
    public String lawName;
    public String lawHead;
    public String lawCompany;
    public String lawMobileno;

    public String communityId;
    public String communityName;

    public String streetId;
    public String streetName;

    public String areaId;
    public String areaName;
}
