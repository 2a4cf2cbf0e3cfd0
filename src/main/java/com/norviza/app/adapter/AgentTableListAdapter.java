/*
 * Feeds a list view with rows of six text cells, each row taken from one String array in the
 * supplied list. getView inflates a row layout only when no recycled view is given, caches its six
 * TextViews in a ViewHolder stored as the view's tag, and rebinds all six cells on every call. The
 * reqIndex given at construction picks which one of cells 1, 2 or 3 is drawn in the highlight
 * colour; any other value leaves every cell with the layout's own colour.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norviza.app.R;

import java.util.List;

public class AgentTableListAdapter extends BaseAdapter {
    private Context context;
    private List<String[]> dataList;
    /**
     * Highlighted column: 1, 2 or 3 colours that cell in every row, any other value highlights
     * nothing; it is fixed for the adapter's lifetime.
     */
    private int reqIndex;

    public AgentTableListAdapter(Context context, List<String[]> dataList,int reqIndex) {
        this.context = context;
        this.dataList = dataList;
        this.reqIndex=reqIndex;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list shows nothing instead of failing.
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
        // The highlight colour is set only when a row is first built; recycled rows come from this
        // same adapter with the same reqIndex, so they already carry it.
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_agent_table_lay, viewGroup, false);
            viewHolder.table0 = itemView.findViewById(R.id.item_agent_table_name0);
            viewHolder.table1 = itemView.findViewById(R.id.item_agent_table_name1);
            viewHolder.table2 = itemView.findViewById(R.id.item_agent_table_name2);
            viewHolder.table3 = itemView.findViewById(R.id.item_agent_table_name3);
            viewHolder.table4 = itemView.findViewById(R.id.item_agent_table_name4);
            viewHolder.table5 = itemView.findViewById(R.id.item_agent_table_name5);
            if (reqIndex==1){
                viewHolder.table1.setTextColor(context.getResources().getColor(R.color.orange_alpha_btn));
            }
            else if(reqIndex==2){
                viewHolder.table2.setTextColor(context.getResources().getColor(R.color.orange_alpha_btn));
            }
            else if(reqIndex==3){
                viewHolder.table3.setTextColor(context.getResources().getColor(R.color.orange_alpha_btn));

            }
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // Each array must hold at least six elements; a shorter one throws
        // ArrayIndexOutOfBoundsException on the first missing index.
        viewHolder.table0.setText(dataList.get(position)[0]);
        viewHolder.table1.setText(dataList.get(position)[1]);
        viewHolder.table2.setText(dataList.get(position)[2]);
        viewHolder.table3.setText(dataList.get(position)[3]);
        viewHolder.table4.setText(dataList.get(position)[4]);
        viewHolder.table5.setText(dataList.get(position)[5]);

        return itemView;

    }

    class ViewHolder {
        TextView table0,table1,table2,table3,table4,table5;
    }
}
