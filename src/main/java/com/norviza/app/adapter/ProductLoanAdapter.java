/*
 * Binds a list of loan products to RecyclerView rows. The constructor stores the backing list, and
 * addAllData later extends it in place. onCreateViewHolder inflates one row layout, and loanHolder
 * caches its views once per row. onBindViewHolder fills those views from the item at the position
 * and wires both buttons to the shared ItemCallback, passing the row's position and item.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviza.app.KWApplication;
import com.norviza.app.R;
import com.norviza.app.model.ProductLoanData;

import java.util.List;

/**
 * Lists loan products; the commission button opens detail and the item button the main action.
 * Generic only because FragmentProduct builds it as ProductLoanAdapter&lt;ProductLoanData&gt;.
 */
public class ProductLoanAdapter<T extends ProductLoanData> extends RecyclerView.Adapter<ProductLoanAdapter.loanHolder> {
    /**
     * Used only to obtain the LayoutInflater when new rows are created.
     */
    private Context context;
    private ItemCallback itemCallback;

    /**
     * Held by reference, so appending through addAllData also grows the list the caller passed in.
     */
    private List<T> loanList;

    /**
     * Appends a page of items and redraws all rows; needs a non-null list from the constructor.
     */
    public void addAllData(List<T> dataList) {
        loanList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ProductLoanAdapter(Context context, List<T> loanList, ItemCallback itemCallback) {
        this.context = context;
        this.loanList = loanList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public loanHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_layout, viewGroup, false);
        return new loanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull loanHolder loanHolder, final int position) {
        // Each item needs label to have at least two entries, since label[0] and label[1] are read
        // without a length check.
        final T data = loanList.get(position);
        loanHolder.commission_btn.setText("最高奖金" + data.commission);
        loanHolder.showinfo1.setText(data.label[0]);
        loanHolder.showinfo2.setText(data.label[1]);
        // Listeners are replaced on every bind, so a recycled holder stops reporting its previous
        // row and reports this row's position and data instead.
        loanHolder.commission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onDetailCallBack(position, data);
            }
        });
        loanHolder.item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onItemCallback(position, data);
            }
        });
        // Runs on every bind, so a recycled ImageView is handed the new row's logo rather than
        // keeping the old one.
        KWApplication.getInstance().loadImg(data.productLogo, loanHolder.product_img);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives;
        // binding and addAllData still need a real list.
        return loanList == null ? 0 : loanList.size();
    }

    /**
     * Static holder: it keeps no adapter reference and looks up the five views once per inflated
     * row.
     */
    static class loanHolder extends RecyclerView.ViewHolder {
        private ImageView product_img;
        private TextView commission_btn;
        private TextView showinfo1, showinfo2;
        private Button item_btn;

        public loanHolder(@NonNull View itemView) {
            super(itemView);
            product_img = itemView.findViewById(R.id.item_product_img);
            commission_btn = itemView.findViewById(R.id.detal_commission_btn);
            showinfo1 = itemView.findViewById(R.id.item_info1);
            showinfo2 = itemView.findViewById(R.id.item_info2);
            item_btn = itemView.findViewById(R.id.item_btn);
        }
    }

}
