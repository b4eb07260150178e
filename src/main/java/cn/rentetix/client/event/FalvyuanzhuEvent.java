package cn.rentetix.client.event;

/**
 * 法律援助事件
 */
public class FalvyuanzhuEvent {
    public int firstValue;
    public int secondValue;

    /**
     * The two values are stored as given, with no validation.
     */
    public FalvyuanzhuEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
