package cn.rentetix.client.event;

/**
 * 结束行程事件
 */
public class EndTripEvent {
}
