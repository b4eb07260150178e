/*
 * Same head as the other responses. The body returns tokenId and userId like
 * LawyerLoginResponseJson's body, plus a pwdStt string.
 */
package cn.rentetix.client.net.json;

public class LawyerLoginOrRegisterByMessageResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String tokenId;
        public String pwdStt;
        public String userId;
    }

}
