/*
 * A message type with no fields; an instance carries meaning only through its class.
 */
package cn.rentetix.client.event;

/**
 * 分享流程完成事件
 */
public class ShareFinishedEvent {
    public ShareFinishedEvent() {
    }
}
