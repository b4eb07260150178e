/*
 * Generic event holding two strings, first and second; this class gives them no fixed meaning.
 */
package cn.rentetix.client.event;

/**
 * 两个String事件
 */
public class StringPairEvent {
    public String first;
    public String second;

    public StringPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
