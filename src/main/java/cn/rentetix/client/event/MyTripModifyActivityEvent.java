/*
 * Carries the trip number string given to its constructor, unchecked.
 */
package cn.rentetix.client.event;

/**
 * MyTripModifyActivity事件
 */
public class MyTripModifyActivityEvent {
    public String tripNo;

    public MyTripModifyActivityEvent(String tripNo) {
        this.tripNo = tripNo;
    }
}
