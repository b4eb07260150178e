/*
 * Login reply read by SplashActivity, which judges success from head.errorCode and saves
 * body.userId and body.tokenId.
 */
package cn.rentetix.client.net.json;

public class LawyerLoginResponseJson {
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
        public String userId;
    }

}
