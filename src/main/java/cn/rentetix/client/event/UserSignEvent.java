package cn.rentetix.client.event;

/**
 * 用户签到事件
 */
public class UserSignEvent {
}
