/*
 * Response shape whose body holds a list of Trip beans under tripList, next to the usual error,
 * date and time head.
 */
package cn.rentetix.client.net.json;

import cn.rentetix.client.net.bean.Trip;

import java.util.List;

public class TripListResponseJson {
    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        public List<Trip> tripList;
    }

}
