/*
 * Carries a single int shareChannel, which is set by the constructor.
 */
package cn.rentetix.client.event;

/**
 * 分享成功事件
 */
public class ShareSuccessEvent {
    public int shareChannel;

    public ShareSuccessEvent(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
