/*
 * Shows bank names as radio buttons and keeps each row's checked flag in a map keyed by the row
 * position as a string. getView reads that map to check or uncheck each button and forwards a
 * click to the ItemCallback with the position and the row view. clearStates marks one position
 * true and every other position already in the map false, so after it and a list refresh only that
 * row draws checked.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.norviza.app.R;
import com.norviza.app.model.BankNameData;

import java.util.HashMap;
import java.util.List;

public class BankNameAdapter extends BaseAdapter {
    private Context context;
    private List<BankNameData> dataList;
    private ItemCallback callback;
    /**
     * Position, written as a decimal string, mapped to its checked flag; a missing key is treated
     * as unchecked.
     */
    HashMap<String, Boolean>
            states = new HashMap<String, Boolean>();

    public BankNameAdapter(Context context, List<BankNameData> dataList,ItemCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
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
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_bank_name_list, viewGroup, false);
            viewHolder.bank_name = itemView.findViewById(R.id.item_bank_name_rb);
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        viewHolder.bank_name.setText(dataList.get(position).name);
        boolean res = false;
        // Rows never seen before get an explicit false entry, so a later clearStates resets them
        // as well.
        if (getStates(position) == null || getStates(position) == false) {
            res = false;
            setStates(position, false);

        } else{
            res = true;
        }
        viewHolder.bank_name.setChecked(res);
        // A new listener is set on each bind so a recycled button reports its current position,
        // not the one it was first built for.
        viewHolder.bank_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              callback.onItemCallback(position,itemView);
            }
        });

        return itemView;
    }


    /**
     * E.g. with entries 0, 1, 2 and position 2 the map becomes 0:false, 1:false, 2:true. Putting
     * existing keys while iterating keySet changes no structure, so no
     * ConcurrentModificationException arises. It does not refresh the list itself.
     */
    public void clearStates(int position) {
        for (String key : states.keySet()) {
            states.put(key, false);

        }
        states.put(String.valueOf(position), true);
    }


    public Boolean getStates(int position) {
        return states.get(String.valueOf(position));
    }

    public void setStates(int position, boolean isCheck) {
        states.put(String.valueOf(position), false);
    }

    public class ViewHolder {
        RadioButton bank_name;
    }
}
