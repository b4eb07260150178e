package cn.rentetix.client.event;

/**
 * 登陆广播
 */
public class LoginEvent {
}
