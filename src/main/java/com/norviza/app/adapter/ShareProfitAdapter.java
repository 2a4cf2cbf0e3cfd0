/*
 * Displays profit-sharing records read-only. The constructor stores the list, onCreateViewHolder
 * inflates one row, and ProfitHolder caches its four text views. onBindViewHolder copies time,
 * name, a state label and commission into those views. Unlike the other adapters, it has no click
 * callback and no append method, so new rows appear only if the shared list changes and the
 * adapter is notified from outside.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviza.app.R;
import com.norviza.app.model.ShareProfitData;

import java.util.List;

/**
 * Lists profit-sharing records: time, customer name, state and commission.
 */
public class ShareProfitAdapter extends RecyclerView.Adapter<ShareProfitAdapter.ProfitHolder> {
    private Context context;

    private List<ShareProfitData> dataList;

    public ShareProfitAdapter(Context context, List<ShareProfitData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ProfitHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_profit, viewGroup, false);
        return new ProfitHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProfitHolder holder, final int position) {
        ShareProfitData data = dataList.get(position);
        holder.showinfo1.setText(data.cardTime);
        holder.showinfo2.setText(data.name);

        // The same state codes as the withdrawal records; any other value is shown as is.
        String res = data.state;
        if ("1".equals(res)) {
            res = "未发放";
        } else if ("2".equals(res)) {
            res = "已发放";
        } else if ("3".equals(res)) {
            res = "已作废";
        }
        holder.showinfo3.setText(res);
        holder.showinfo4.setText(data.commission);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than throwing.
        return dataList == null ? 0 : dataList.size();
    }

    class ProfitHolder extends RecyclerView.ViewHolder {

        private TextView showinfo1, showinfo2, showinfo3, showinfo4;

        private ProfitHolder(@NonNull View itemView) {
            super(itemView);
            showinfo1 = itemView.findViewById(R.id.item_share_time);
            showinfo2 = itemView.findViewById(R.id.item_share_name);
            showinfo3 = itemView.findViewById(R.id.item_share_state);
            showinfo4 = itemView.findViewById(R.id.item_share_commission);
        }
    }

}
