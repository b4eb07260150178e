package cn.rentetix.client.event;

/**
 * 完善村居事件
 */
public class WanshancunjuEvent {
    public int firstValue;
    public int secondValue;

    /**
     * Both values are stored unchanged, with no range or sign check.
     */
    public WanshancunjuEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
