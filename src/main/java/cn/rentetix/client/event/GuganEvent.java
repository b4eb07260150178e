package cn.rentetix.client.event;

/**
 * 骨干事件
 */
public class GuganEvent {
    public int firstValue;
    public int secondValue;

    /**
     * Both values are copied in as passed. No bounds are enforced.
     */
    public GuganEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
