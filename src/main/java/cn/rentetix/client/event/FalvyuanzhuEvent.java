/*
 * Carries a count and an originalCount as plain ints, set once by the constructor but publicly
 * mutable.
 */
package cn.rentetix.client.event;

/**
 * 法律援助事件
 */
public class FalvyuanzhuEvent {
    public int count;
    public int originalCount;

    public FalvyuanzhuEvent(int count, int originalCount) {
        this.count = count;
        this.originalCount = originalCount;
    }
}
