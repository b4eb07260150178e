/*
 * Holds a response whose head carries transaction date, time, error code and message and whose
 * body lists Demand beans in demList.
 */
package cn.rentetix.client.net.json;

import cn.rentetix.client.net.bean.Demand;

import java.util.List;

public class UserNeedsResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String tranDate;
        public String tranTime;
        public String errorCode;
        public String errorMsg;
    }

    public static class Body {

        public List<Demand> demList;
    }
}
