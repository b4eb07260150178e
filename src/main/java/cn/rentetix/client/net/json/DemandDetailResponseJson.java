/*
 * Holds a demand detail response: a head of transaction date, time, error code and message, and a
 * body made only of strings. The body repeats every field of the Demand bean and adds the
 * community name and id plus three date and time pairs, acpt, rve and cofm.
 */
package cn.rentetix.client.net.json;

public class DemandDetailResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranDate;
        public String tranTime;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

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
        public String communityName;
        public String communityId;
        public String acptDate;
        public String acptTime;
        public String rveDate;
        public String rveTime;
        public String cofmDate;
        public String cofmTime;
    }
}
