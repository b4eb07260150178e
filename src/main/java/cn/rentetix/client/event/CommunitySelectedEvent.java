/*
 * Event carrying one Community reference, stored unchanged in a public mutable field.
 */
package cn.rentetix.client.event;

import cn.rentetix.client.net.json.Community;

/**
 * 选择小区事件
 */
public class CommunitySelectedEvent {
    public Community community;

    public CommunitySelectedEvent(Community community) {
        this.community = community;
    }
}
