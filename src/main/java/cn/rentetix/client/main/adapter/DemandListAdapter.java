/*
 * Binds a list of Demand objects to RecyclerView rows, one row per element. Each row shows the
 * name, a type text built from two type fields and a formatted date-time, and a tap opens
 * DemandDetailActivity with the demand's id. The list is kept by reference, so changes to it
 * appear only once the caller notifies the adapter.
 */
package cn.rentetix.client.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DemandTypeUtil;
import cn.rentetix.client.main.activity.DemandDetailActivity;
import cn.rentetix.client.net.bean.Demand;

import java.util.Date;
import java.util.List;

/**
 * The user's demands, one row each: title, type and time; a tap opens the demand.
 */
public class DemandListAdapter extends RecyclerView.Adapter<DemandListAdapter.DemandViewHolder> {

    private final Context context;
    /**
     * This is the caller's own list; getItemCount and onBindViewHolder read it at the moment they
     * run.
     */
    private final List<Demand> demands;

    public DemandListAdapter(Context context, List<Demand> demands) {
        this.context = context;
        this.demands = demands;
    }

    @Override
    public DemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it, since RecyclerView attaches rows itself.
        return new DemandViewHolder(LayoutInflater.from(context).inflate(R.layout.view_demand_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DemandViewHolder holder, int position) {
        // demand is final so the click listener below can capture it. Setting a fresh listener on
        // every bind stops a recycled row from opening the demand it showed before.
        final Demand demand = demands.get(position);
        holder.nameView.setText(demand.demName);
        holder.typeView.setText(DemandTypeUtil.getType(demand.demType, demand.demDetailType));
        // A date and time that do not parse give null. The row then shows an empty time instead of
        // leftover text from a recycled row.
        Date time = DateUtils.parseDateTime(demand.demDate, demand.demTime);
        holder.timeView.setText(time == null ? "" : DateUtils.formatDate(time, DateUtils.minuteDateTimeFormat));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives only the id under the DEMAND_ID key, not the Demand
                // object itself.
                context.startActivity(new Intent(context, DemandDetailActivity.class).putExtra("DEMAND_ID", demand.demId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return demands.size();
    }

    /**
     * The three text views are looked up once per inflated row, so rebinding a recycled row does
     * not search the view tree again.
     */
    static class DemandViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView typeView;
        final TextView timeView;

        DemandViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_view_demand_name);
            typeView = (TextView) itemView.findViewById(R.id.text_view_demand_type);
            timeView = (TextView) itemView.findViewById(R.id.text_view_demand_time);
        }
    }
}
