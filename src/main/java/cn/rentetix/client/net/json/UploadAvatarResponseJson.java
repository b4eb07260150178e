/*
 * Response shape whose body returns one filePath string beside the standard error, date and time
 * head.
 */
package cn.rentetix.client.net.json;

public class UploadAvatarResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public String filePath;

    }

}
