package cn.rentetix.client.event;

/**
 * 代写文书事件
 */
public class DaixiewenshuEvent {
    public int firstValue;
    public int secondValue;

    /**
     * Both values are stored as passed, with no range check.
     */
    public DaixiewenshuEvent(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
