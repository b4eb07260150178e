/*
 * Response shape with a fieldless body, so only the head's error code, message, date and time
 * carry information.
 */
package cn.rentetix.client.net.json;

public class TripChangeStatusResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
    }
}
