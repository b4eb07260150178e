/*
 * Event holding a count and an int beginOrEnd flag; neither value is checked.
 */
package cn.rentetix.client.event;

/**
 * 法治设置事件
 */
public class FazhiSetEvent {
    public int count;
    public int beginOrEnd;

    public FazhiSetEvent(int count, int beginOrEnd) {
        this.count = count;
        this.beginOrEnd = beginOrEnd;
    }
}
