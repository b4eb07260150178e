/*
 * Carries a trip number string; only the default constructor exists, so tripNo starts null.
 */
package cn.rentetix.client.event;

/**
 * MyTripDoneActivity事件
 */
public class MyTripDoneActivityEvent {
    public String tripNo;
}
