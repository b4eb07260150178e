/*
 * Adapts a list of Community objects for a RecyclerView. Each row is a CommunityItemView built in
 * code with the adapter's context, and binding hands it the community at that position. The
 * adapter keeps the caller's list by reference, so changes made by the caller show up here once
 * the adapter is notified.
 */
package cn.rentetix.client.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.client.account.community.CommunityItemView;
import cn.rentetix.client.net.json.Community;

import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.CommunityViewHolder> {
    private final List<Community> communities;
    private Context context;

    public CommunityListAdapter(Context context, List<Community> communities) {
        this.communities = communities;
        this.context = context;
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    public CommunityViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The parent and viewType are ignored: every row is the same view type, created without
        // layout inflation.
        return new CommunityViewHolder(new CommunityItemView(context));
    }

    public void bindItemView(CommunityViewHolder holder, int position) {
        // Recycled views are rebound here, so setCommunity must replace everything a previous
        // community displayed.
        Community community = communities.get(position);
        ((CommunityItemView) holder.itemView).setCommunity(community);
    }

    @Override
    public int getItemCount() {
        return communities.size();
    }

    class CommunityViewHolder extends RecyclerView.ViewHolder {

        public CommunityViewHolder(View itemView) {
            super(itemView);
        }
    }
}
