/*
 * Response shape with an empty body; the head's error code, message, date and time are all it
 * conveys.
 */
package cn.rentetix.client.net.json;

public class UpdateUserInfoResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String tranTime;
        public String tranDate;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

    }

}
