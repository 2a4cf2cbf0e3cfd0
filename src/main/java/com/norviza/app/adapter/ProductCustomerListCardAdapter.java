/*
 * RecyclerView adapter listing customers' card applications: each row shows the card name, the
 * application time, the customer's name and phone, a product logo and an action text. When
 * scheduleSelect is non-empty the action text is clickable, styled green and forwards the position
 * and item to onItemCallback; otherwise its listener and background are cleared and it shows a
 * plain default-coloured label. addAllData appends to the held list and redraws every row.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviza.app.KWApplication;
import com.norviza.app.R;
import com.norviza.app.model.ProductCustomerListData;
import com.norviza.app.utils.StringUtil;

import java.util.List;

public class ProductCustomerListCardAdapter extends RecyclerView.Adapter<ProductCustomerListCardAdapter.CardHolder> {
    private Context context;
    private ItemCallback itemCallback;
    private int reqIndex;
    private List<ProductCustomerListData> dataList;

    public void addAllData(List<ProductCustomerListData> dataList) {
        // The parameter shadows the field, so this.dataList names the list given at construction,
        // which grows in place.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ProductCustomerListCardAdapter(Context context, List<ProductCustomerListData> dataList, ItemCallback itemCallback) {
        this.context = context;
        this.dataList = dataList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_custom_list, viewGroup, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder cardHolder, final int position) {
        cardHolder.bank_name.setText(dataList.get(position).creditCardName);
        String res = dataList.get(position).cardTime;
        // Every space becomes a line break, so a date and a time separated by a space show on two
        // lines; a null cardTime throws NullPointerException.
        res=res.replace(" ","\n");
        cardHolder.time.setText(res);
        cardHolder.name.setText(dataList.get(position).name);
        cardHolder.tel.setText(dataList.get(position).phone);
        // Both branches set listener, background, text and colour, because a recycled holder may
        // still carry the other branch's state.
        if (!StringUtil.isEmpty(dataList.get(position).scheduleSelect)) {
            cardHolder.item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCallback.onItemCallback(position, dataList.get(position));
                }
            });
            cardHolder.item_btn.setBackground(context.getResources().getDrawable(R.drawable.item_gree_notice_selector));
            cardHolder.item_btn.setText("查进度");
            cardHolder.item_btn.setTextColor(context.getResources().getColor(R.color.green_btn));
        } else {
            // Removing the listener means taps on a recycled view no longer fire the callback for
            // a row without a schedule.
            cardHolder.item_btn.setOnClickListener(null);
            cardHolder.item_btn.setBackground(null);

            cardHolder.item_btn.setText("自动结算");
            cardHolder.item_btn.setTextColor(context.getResources().getColor(R.color.text_default));

        }


        KWApplication.getInstance().loadImg(dataList.get(position).productLogo, cardHolder.bank_img);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    class CardHolder extends RecyclerView.ViewHolder {
        private ImageView bank_img;
        private TextView bank_name, time, name, tel, item_btn;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            bank_img = itemView.findViewById(R.id.item_custom_list_bank_img);
            bank_name = itemView.findViewById(R.id.item_custom_list_bank_name_tv);
            time = itemView.findViewById(R.id.item_custom_list_time_tv);
            name = itemView.findViewById(R.id.item_custom_list_name);
            tel = itemView.findViewById(R.id.item_custom_list_tel);
            item_btn = itemView.findViewById(R.id.item_custom_list_btn);
        }
    }

}
