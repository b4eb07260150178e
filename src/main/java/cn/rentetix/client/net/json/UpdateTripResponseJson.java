/*
 * Response shape whose body returns a single tripNo string, the same body layout as
 * PublishTripResponseJson.
 */
package cn.rentetix.client.net.json;

public class UpdateTripResponseJson {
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
