/*
 * Event pairing a count with an originalCount; the constructor copies both ints without
 * validation.
 */
package cn.rentetix.client.event;

/**
 * 发放资料事件
 */
public class FafangziliaoEvent {
    public int count;
    public int originalCount;

    public FafangziliaoEvent(int count, int originalCount) {
        this.count = count;
        this.originalCount = originalCount;
    }
}
