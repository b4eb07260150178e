/*
 * Carries the int channel of a share that was cancelled.
 */
package cn.rentetix.client.event;

/**
 * 分享取消事件
 */
public class ShareCancelledEvent {
    public int shareChannel;

    public ShareCancelledEvent(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
