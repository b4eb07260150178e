package cn.rentetix.client.event;

/**
 * 登出广播
 */
public class LogoutEvent {
}
