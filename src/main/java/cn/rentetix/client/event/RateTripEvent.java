package cn.rentetix.client.event;

/**
 * 评分事件
 */
public class RateTripEvent {
}
