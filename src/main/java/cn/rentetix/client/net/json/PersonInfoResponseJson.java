/*
 * Response shape whose body holds communityId and six law-prefixed strings: name, head, mobile
 * number, sex, email and company.
 */
package cn.rentetix.client.net.json;

public class PersonInfoResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String communityId;
        public String lawName;
        public String lawHead;
        public String lawMobileno;
        public String lawSex;
        public String lawEmail;
        public String lawCompany;
    }

}
