/*
 * Response shape whose body lists TripUser beans under tripList, a third element type behind that
 * same field name.
 */
package cn.rentetix.client.net.json;

import cn.rentetix.client.net.bean.TripUser;

import java.util.List;

public class UserTripListResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public List<TripUser> tripList;
    }

}
