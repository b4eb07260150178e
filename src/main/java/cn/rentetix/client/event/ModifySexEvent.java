/*
 * Event carrying old and new sex values as strings, stored unchanged by the constructor.
 */
package cn.rentetix.client.event;

/**
 * 修改性别事件
 */
public class ModifySexEvent {
    public String oldSex;
    public String newSex;

    public ModifySexEvent(String oldSex, String newSex) {
        this.oldSex = oldSex;
        this.newSex = newSex;
    }
}
