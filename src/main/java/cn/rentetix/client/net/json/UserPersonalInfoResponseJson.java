/*
 * Response shape whose body holds user-prefixed status, name, head, mobile number and sex, plus
 * both communityId and communityName; body is declared before head.
 */
package cn.rentetix.client.net.json;

public class UserPersonalInfoResponseJson {
    public Body body;
    public Head head;

    public static class Head {
        public String errorMsg;
        public String errorCode;
        public String tranTime;
        public String tranDate;
    }

    public static class Body {
        public String userStt;
        public String userName;
        public String userHead;
        public String userMobileno;
        public String userSex;
        public String communityId;
        public String communityName;
    }

}
