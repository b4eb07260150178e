package cn.rentetix.client.event;

/**
 * 完善村居事件
 */
public class WanshancunjuEvent {
    public int count;
    public int originalCount;

    /**
     * Both values are stored unchanged, with no range or sign check.
     */
    public WanshancunjuEvent(int count, int originalCount) {
        this.count = count;
        this.originalCount = originalCount;
    }
}
