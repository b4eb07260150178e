package cn.rentetix.client.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.client.main.view.TripItemNotStartedView;
import cn.rentetix.client.net.bean.TripUser;

import java.util.List;

/**
 * Binds TripUser entries to RecyclerView rows, each a TripItemNotStartedView created in code from
 * the stored Context. The adapter keeps the caller's list reference, so getItemCount always
 * reports its current size. Callers that change the list must notify the adapter.
 */
public class TripUserItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final List<TripUser> tripUsers;
    private Context context;

    /**
     * The list is stored without copying, so the caller's later edits affect what is bound.
     */
    public TripUserItemAdapter(Context context, List<TripUser> tripUsers) {
        this.tripUsers = tripUsers;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTripUser((TripUserItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TripUserItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // A single row type is used: parent and viewType play no part in building the view.
        return new TripUserItemViewHolder(new TripItemNotStartedView(context));
    }

    public void bindTripUser(TripUserItemViewHolder holder, int position) {
        // The position is expected to be in range for tripUsers. The cast relies on every itemView
        // having come from createHolder.
        TripUser tripUser = tripUsers.get(position);
        TripItemNotStartedView tripUserItemView = (TripItemNotStartedView) holder.itemView;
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

    class TripUserItemViewHolder extends RecyclerView.ViewHolder {
        public TripUserItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
