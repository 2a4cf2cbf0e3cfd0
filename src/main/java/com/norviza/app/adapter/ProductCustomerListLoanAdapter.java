/*
 * Binds ProductCustomerListLoanData rows to item views showing loan name, date and time, customer
 * name, phone, product logo and one action button. The list reference passed to the constructor is
 * kept, so addAllData appends to the caller's own list and redraws every row. Rows with a
 * non-empty scheduleSelect get a green "查进度" button that passes the row's position and data to
 * itemCallback. Other rows show plain "自动结算" text with no click handler.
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
import com.norviza.app.model.ProductCustomerListLoanData;
import com.norviza.app.utils.StringUtil;

import java.util.List;

/**
 * Lists customer loan applications; the button opens progress only when scheduleSelect is set.
 */
public class ProductCustomerListLoanAdapter extends RecyclerView.Adapter<ProductCustomerListLoanAdapter.loanHolder> {
    private Context context;
    private ItemCallback itemCallback;
    private List<ProductCustomerListLoanData> dataList;

    public void addAllData(List<ProductCustomerListLoanData> dataList) {
        // This mutates the list given to the constructor, and notifyDataSetChanged rebinds every
        // row rather than only the new ones.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ProductCustomerListLoanAdapter(Context context, List<ProductCustomerListLoanData> dataList, ItemCallback itemCallback) {
        this.context = context;
        this.dataList = dataList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public loanHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so the row's layout params apply; false leaves attaching to the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_custom_list, viewGroup, false);
        return new loanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull loanHolder loanHolder, final int position) {
        // position is the one at bind time, so the click passes that index along with the row's
        // data.
        final ProductCustomerListLoanData data = dataList.get(position);
        loanHolder.bank_name.setText(data.loanName);
        // Spaces in cardTime become line breaks: the date and the time on two lines; a null
        // cardTime throws.
        loanHolder.time.setText(data.cardTime.replace(" ", "\n"));
        loanHolder.name.setText(data.name);
        loanHolder.tel.setText(data.phone);
        // Both branches set the listener, background, text and colour because holders are reused;
        // without the else branch a recycled row would keep an earlier row's click handler and
        // green style.
        if (!StringUtil.isEmpty(data.scheduleSelect)) {
            loanHolder.item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCallback.onItemCallback(position, data);
                }
            });
            loanHolder.item_btn.setBackground(context.getResources().getDrawable(R.drawable.item_gree_notice_selector));
            loanHolder.item_btn.setText("查进度");
            loanHolder.item_btn.setTextColor(context.getResources().getColor(R.color.green_btn));
        } else {
            loanHolder.item_btn.setOnClickListener(null);
            loanHolder.item_btn.setBackground(null);
            loanHolder.item_btn.setText("自动结算");
            loanHolder.item_btn.setTextColor(context.getResources().getColor(R.color.text_default));
        }

        // An empty productLogo only cancels any load pending for this ImageView (see
        // KWApplication.loadImg).
        KWApplication.getInstance().loadImg(data.productLogo, loanHolder.bank_img);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Each view is looked up once per holder, so binding only sets values.
     */
    class loanHolder extends RecyclerView.ViewHolder {
        private ImageView bank_img;
        private TextView bank_name, time, name, tel, item_btn;

        public loanHolder(@NonNull View itemView) {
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
