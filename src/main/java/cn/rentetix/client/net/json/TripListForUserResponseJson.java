/*
 * Response shape whose body lists TripForUser beans under tripList. The field name matches
 * TripListResponseJson's, but the element type differs.
 */
package cn.rentetix.client.net.json;

import cn.rentetix.client.net.bean.TripForUser;

import java.util.List;

public class TripListForUserResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public List<TripForUser> tripList;
    }

}
