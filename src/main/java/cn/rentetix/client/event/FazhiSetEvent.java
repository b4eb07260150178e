package cn.rentetix.client.event;

/**
 * 法治设置事件
 */
public class FazhiSetEvent {
    public int firstValue;
    public int secondValue;

    /**
     * Neither value is checked, so any int passes through unchanged.
     */
    public FazhiSetEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
