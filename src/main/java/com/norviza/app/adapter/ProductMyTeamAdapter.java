/*
 * Shows team members in a RecyclerView. Rows come from the list given to the constructor, and
 * addAllData appends to that same list and redraws every row. Each bind copies four text fields
 * into the cached views. A tap on the whole row goes to the shared ItemCallback with the row's
 * position and item.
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
import com.norviza.app.model.ProductMyTeamData;

import java.util.List;

/**
 * Lists team members: name, phone, rank and registration time; a row tap goes to the callback.
 */
public class ProductMyTeamAdapter extends RecyclerView.Adapter<ProductMyTeamAdapter.TeamHolder> {
    private Context context;
    private ItemCallback itemCallback;
    /**
     * Held by reference: addAllData grows the caller's list, and the list must be non-null before
     * appending or binding.
     */
    private List<ProductMyTeamData> dataList;

    public void addAllData(List<ProductMyTeamData> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ProductMyTeamAdapter(Context context, List<ProductMyTeamData> dataList, ItemCallback itemCallback) {
        this.context = context;
        this.dataList = dataList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public TeamHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_my_team, viewGroup, false);
        return new TeamHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TeamHolder holder, final int position) {
        final ProductMyTeamData data = dataList.get(position);
        holder.name.setText(data.name);
        holder.phone.setText(data.mobilePhone);
        holder.rank.setText(data.proxyRank);
        holder.time.setText(data.registrationTime);
        // The listener is set on the row's root view and reset on each bind, so a recycled row
        // reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onItemCallback(position, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter; it finds the
     * four text views once per inflated row.
     */
    class TeamHolder extends RecyclerView.ViewHolder {
        private TextView name, phone, rank, time;

        public TeamHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_team_name);
            phone = itemView.findViewById(R.id.item_team_phone);
            rank = itemView.findViewById(R.id.item_team_rank);
            time = itemView.findViewById(R.id.item_team_time);
        }
    }

}
