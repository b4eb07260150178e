/*
 * Response shape whose body holds law-prefixed name, head, rank and score plus tripNums,
 * detailNames and detailNums, all typed as strings.
 */
package cn.rentetix.client.net.json;

public class TripAndPersonalInfoResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranTime;
        public String tranDate;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {
        public String lawHead;
        public String lawName;
        public String lawRank;
        public String lawScore;
        public String tripNums;
        public String detailNames;
        public String detailNums;
    }

}
