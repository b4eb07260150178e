/*
 * Response shape whose head holds transaction time, date, error code and message, and whose body
 * holds an ArrayList of Community entries under returnListInfos.
 */
package cn.rentetix.client.net.json;

import java.util.ArrayList;

public class CommunityListResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String tranTime;
        public String tranDate;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {
        public ArrayList<Community> returnListInfos;
    }

}
