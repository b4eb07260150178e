package cn.rentetix.client.event;

/**
 * 相机点击事件
 */
public class CameraClickedEvent {
}
