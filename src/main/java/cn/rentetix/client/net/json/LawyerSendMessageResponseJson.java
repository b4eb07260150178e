/*
 * Response shape whose body carries only a verCode string beside the usual head of error code,
 * message, date and time.
 */
package cn.rentetix.client.net.json;

public class LawyerSendMessageResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String verCode;
    }

}
