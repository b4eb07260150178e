/*
 * Response shape whose body returns one detailId string together with the standard head fields.
 */
package cn.rentetix.client.net.json;

public class TripWorkspaceRecordResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String detailId;

    }

}
