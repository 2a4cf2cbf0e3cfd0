/*
 * Lists bank cards, showing each BankCardData's bank and card number in a two-text row. Row views
 * are inflated once and then recycled through a ViewHolder kept in the view's tag, so each getView
 * call only rewrites the two texts.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norviza.app.R;
import com.norviza.app.model.BankCardData;

import java.util.List;

public class BankCarAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardData> dataList;

    public BankCarAdapter(Context context, List<BankCardData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View itemView;
        ViewHolder viewHolder;
        // With no recycled view, the row is inflated against the parent without attaching it, so
        // the XML layout params apply, and the two lookups are cached in the holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_bank_card_lay, viewGroup, false);
            viewHolder.card_name = itemView.findViewById(R.id.item_bank_card_name_tv);
            viewHolder.card_number = itemView.findViewById(R.id.item_bank_card_number_tv);
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // Both texts are rebound on every call because a recycled row still shows the previous
        // card's values.
        viewHolder.card_name.setText(dataList.get(position).bank);
        viewHolder.card_number.setText(dataList.get(position).cardNumber);


        return itemView;
    }

    class ViewHolder {
        TextView card_name,card_number;
    }
}
