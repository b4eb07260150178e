/*
 * Event carrying an old and a new name string, stored as given, null included.
 */
package cn.rentetix.client.event;

/**
 * 修改名字事件
 */
public class ModifyNameEvent {
    public String oldName;
    public String newName;

    public ModifyNameEvent(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }
}
