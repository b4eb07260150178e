/*
 * Carries old and new phone strings; with no constructor, callers set both fields.
 */
package cn.rentetix.client.event;

/**
 * 修改电话事件
 */
public class ModifyPhoneEvent {
    public String oldPhone;
    public String newPhone;
}
