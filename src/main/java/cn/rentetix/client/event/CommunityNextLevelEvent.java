/*
 * Event holding a single Community, kept in a public field exactly as the constructor receives it.
 */
package cn.rentetix.client.event;

import cn.rentetix.client.net.json.Community;

/**
 * 进入小区下一级事件
 */
public class CommunityNextLevelEvent {
    public Community community;

    public CommunityNextLevelEvent(Community community) {
        this.community = community;
    }
}
