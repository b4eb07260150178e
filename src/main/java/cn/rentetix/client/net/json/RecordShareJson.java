/*
 * Holds the share-record reply PosterActivity receives: a head of transaction date, time, error
 * code and message, and an empty body.
 */
package cn.rentetix.client.net.json;

public class RecordShareJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranDate;
        public String tranTime;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

    }
}
