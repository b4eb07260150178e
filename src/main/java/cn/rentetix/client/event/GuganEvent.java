/*
 * Event with two public ints, count and originalCount, assigned directly from the constructor.
 */
package cn.rentetix.client.event;

/**
 * 骨干事件
 */
public class GuganEvent {
    public int count;
    public int originalCount;

    public GuganEvent(int count, int originalCount) {
        this.count = count;
        this.originalCount = originalCount;
    }
}
