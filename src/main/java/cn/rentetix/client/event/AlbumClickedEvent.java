package cn.rentetix.client.event;

/**
 * 相册点击事件
 */
public class AlbumClickedEvent {
}
