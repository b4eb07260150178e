/*
 * Event holding two ints, count and originalCount, stored as passed with no range or sign check.
 */
package cn.rentetix.client.event;

/**
 * 代写文书事件
 */
public class DaixiewenshuEvent {
    public int count;
    public int originalCount;

    public DaixiewenshuEvent(int count, int originalCount) {
        this.count = count;
        this.originalCount = originalCount;
    }
}
