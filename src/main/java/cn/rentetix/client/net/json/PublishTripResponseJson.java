/*
 * Response shape whose body returns a single tripNo string alongside the usual head fields.
 */
package cn.rentetix.client.net.json;

public class PublishTripResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String tripNo;
    }

}
