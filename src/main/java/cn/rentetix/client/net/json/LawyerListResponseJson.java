/*
 * Response shape whose head carries error code, message, date and time, and whose body lists
 * Lawyer beans under returnInfos.
 */
package cn.rentetix.client.net.json;

import cn.rentetix.client.net.bean.Lawyer;

import java.util.List;

public class LawyerListResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String tranTime;
        public String tranDate;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {
        public List<Lawyer> returnInfos;
    }

}
