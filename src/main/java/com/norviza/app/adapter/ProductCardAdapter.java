/*
 * RecyclerView adapter for credit-card products. Each row shows a commission text behind a fixed
 * Chinese prefix, two label entries and a logo loaded through the application's loadImg. The
 * commission view sends the position and item to onDetailCallBack, while the row button sends them
 * to onItemCallback, so the caller tells the two taps apart by which method runs. addAllData
 * appends to the list the adapter holds and redraws every row.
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
import com.norviza.app.model.ProductCreditcardData;

import java.util.List;

public class ProductCardAdapter extends RecyclerView.Adapter<ProductCardAdapter.CardHolder> {
    private Context context;
    private ItemCallback itemCallback;

    private List<ProductCreditcardData> cardList;

    /**
     * Appends to the very list passed to the constructor, so the caller's list grows too; a null
     * list throws NullPointerException. notifyDataSetChanged rebinds all rows, not only the new
     * ones.
     */
    public void addAllData(List<ProductCreditcardData> dataList) {
        cardList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ProductCardAdapter(Context context, List<ProductCreditcardData> cardList, ItemCallback itemCallback) {
        this.context = context;
        this.cardList = cardList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_layout, viewGroup, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder cardHolder, final int position) {
        cardHolder.commission_btn.setText("最高奖金" + cardList.get(position).commission);
        // label must hold at least two entries, or ArrayIndexOutOfBoundsException is thrown.
        cardHolder.showinfo1.setText(cardList.get(position).label[0]);
        cardHolder.showinfo2.setText(cardList.get(position).label[1]);
        cardHolder.commission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up at click time, so it is whatever then sits at the
                // bind-time position.
                itemCallback.onDetailCallBack(position, cardList.get(position));
            }
        });
        cardHolder.item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onItemCallback(position, cardList.get(position));
            }
        });
        KWApplication.getInstance().loadImg(cardList.get(position).productLogo, cardHolder.product_img);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return cardList == null ? 0 : cardList.size();
    }

    class CardHolder extends RecyclerView.ViewHolder {
        private ImageView product_img;
        private TextView commission_btn;
        private TextView showinfo1, showinfo2;
        private Button item_btn;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            product_img = itemView.findViewById(R.id.item_product_img);
            commission_btn = itemView.findViewById(R.id.detal_commission_btn);
            showinfo1 = itemView.findViewById(R.id.item_info1);
            showinfo2 = itemView.findViewById(R.id.item_info2);
            item_btn = itemView.findViewById(R.id.item_btn);

        }
    }

}
