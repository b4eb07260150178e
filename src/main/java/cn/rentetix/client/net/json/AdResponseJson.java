/*
 * Holds a response: a head of transaction date, time, error code and message, and a body of isShow
 * and adFilePath strings.
 */
package cn.rentetix.client.net.json;

public class AdResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranDate;
        public String tranTime;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

        public String isShow;
        public String adFilePath;
    }
}
