/*
 * Holds a response whose head carries transaction date, time, error code and message and whose
 * body returns one demId.
 */
package cn.rentetix.client.net.json;

public class PublishDemandResponseJson {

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
    }
}
