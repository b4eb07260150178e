/*
 * Event describing a selection by an int type plus group and child positions, all stored without
 * bounds checks.
 */
package cn.rentetix.client.event;

/**
 * 选择三级菜单事件
 */
public class SelectEvent {
    public int type;
    public int groupIndex;
    public int childIndex;

    public SelectEvent(int type, int groupIndex, int childIndex) {
        this.type= type;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
