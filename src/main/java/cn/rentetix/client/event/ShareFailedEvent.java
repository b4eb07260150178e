/*
 * Carries the int channel of a share that failed.
 */
package cn.rentetix.client.event;

/**
 * 分享失败事件
 */
public class ShareFailedEvent {
    public int shareChannel;

    public ShareFailedEvent(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
