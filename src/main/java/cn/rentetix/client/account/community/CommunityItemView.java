/*
 * Shows one community's returnName and, on a tap, posts an event on the default EventBus chosen by
 * the community's queryType, leaving navigation or selection to whatever listens. setCommunity
 * must be called before the first tap, because onClick reads the stored community.
 */
package cn.rentetix.client.account.community;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.event.CommunityNextLevelEvent;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.net.json.Community;

import org.greenrobot.eventbus.EventBus;

/**
 * One row of the community picker. A tap on an area ("01") or a street ("02") opens the level
 * below; a tap on a community or a search result picks it.
 */
public class CommunityItemView extends FrameLayout implements View.OnClickListener {

    private final TextView nameView;
    private Community community;

    public CommunityItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_community_item, this);
        nameView = (TextView) findViewById(R.id.text_view_community_name);
        // Full width, so the whole row takes the tap.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setCommunity(Community community) {
        this.community = community;
        nameView.setText(community.returnName);
    }

    @Override
    public void onClick(View v) {
        // The literal comes first, so a null queryType gives no exception and counts as a pick.
        if ("01".equals(community.queryType) || "02".equals(community.queryType)) {
            EventBus.getDefault().post(new CommunityNextLevelEvent(community));
        } else {
            EventBus.getDefault().post(new CommunitySelectedEvent(community));
        }
    }
}
