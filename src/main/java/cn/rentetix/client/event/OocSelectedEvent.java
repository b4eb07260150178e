/*
 * Wraps one Community in a public field; whatever reference is passed, null included, is stored as
 * it is.
 */
package cn.rentetix.client.event;

import cn.rentetix.client.net.json.Community;

/**
 * 选择小区完成事件
 */
public class OocSelectedEvent {
    public Community community;

    public OocSelectedEvent(Community community) {
        this.community = community;
    }
}
