/*
 * Shows a list of TripUser entries in a RecyclerView, one TripUserDoneItemView per row, built in
 * code with the adapter's Context. The list is stored by reference rather than copied. Its size
 * drives getItemCount, so callers that change it must notify the adapter.
 */
package cn.rentetix.client.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.client.main.view.TripUserDoneItemView;
import cn.rentetix.client.net.bean.TripUser;

import java.util.List;

public class TripUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final List<TripUser> tripUsers;
    private Context context;

    /**
     * The list is kept as given, and its later changes are seen on the next bind.
     */
    public TripUserAdapter(Context context, List<TripUser> tripUsers) {
        this.tripUsers = tripUsers;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTripUser((TripUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TripUserViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent and viewType are ignored: every row uses a single view type created with the
        // constructor's Context.
        return new TripUserViewHolder(new TripUserDoneItemView(context));
    }

    public void bindTripUser(TripUserViewHolder holder, int position) {
        // The position must lie within the list. The holder's itemView is cast, which relies on
        // createHolder having built it.
        TripUser tripUser = tripUsers.get(position);
        TripUserDoneItemView tripUserItemView = (TripUserDoneItemView) holder.itemView;
        tripUserItemView.bind(tripUser);
    }

    @Override
    public int getItemCount() {
        return tripUsers.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    class TripUserViewHolder extends RecyclerView.ViewHolder {
        public TripUserViewHolder(View itemView) {
            super(itemView);
        }
    }
}
