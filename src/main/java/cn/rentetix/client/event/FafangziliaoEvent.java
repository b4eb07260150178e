package cn.rentetix.client.event;

/**
 * 发放资料事件
 */
public class FafangziliaoEvent {
    public int firstValue;
    public int secondValue;

    /**
     * Both ints are kept unchanged, so zero or negative values pass through.
     */
    public FafangziliaoEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
