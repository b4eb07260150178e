/*
 * Holds a response: a head of transaction date, time, error code and message, and a body reporting
 * isExist as a string.
 */
package cn.rentetix.client.net.json;

public class CheckIdExistResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranDate;
        public String tranTime;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

        public String isExist;
    }
}
