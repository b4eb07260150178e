/*
 * Response shape whose body has its own tranTime and tranDate, next to orderNo and tranStt. These
 * sit apart from the head's fields of the same names.
 */
package cn.rentetix.client.net.json;

public class UserSignResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String orderNo;
        public String tranTime;
        public String tranDate;
        public String tranStt;
    }

}
