/*
 * RecyclerView adapter listing cash withdrawal records: each row shows the application time, a
 * state text, the cash amount and the service charge of one CashWithdrawalData. onCreateViewHolder
 * inflates the row and CashHolder caches its four TextViews; onBindViewHolder turns the state
 * codes "1", "2" and "3" into fixed Chinese labels and writes the other three fields as they are.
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
import com.norviza.app.model.CashWithdrawalData;

import java.util.List;

public class CashWithdrawalAdapter extends RecyclerView.Adapter<CashWithdrawalAdapter.CashHolder> {
    private Context context;

    private List<CashWithdrawalData> dataList;

    public CashWithdrawalAdapter(Context context, List<CashWithdrawalData> dataList) {
        this.context = context;
        this.dataList = dataList;

    }

    @NonNull
    @Override
    public CashHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cash_with_lay, null);
        return new CashHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CashHolder cashHolder, final int position) {
        cashHolder.showinfo1.setText(dataList.get(position).applicationTime);

        // Any other state value is shown as its raw text; a null state throws NullPointerException
        // at the first equals call.
        String res=dataList.get(position).state;
        if(res.equals("1")){
            res="未发放";
        }
        else if(res.equals("2")){
            res="已发放";
        }
        else if(res.equals("3")){
            res="已作废";
        }

        cashHolder.showinfo2.setText(res);
        cashHolder.showinfo3.setText(dataList.get(position).cashAmount);
        cashHolder.showinfo4.setText(dataList.get(position).serviceCharge);


    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Holds the four text views found once per inflated row, so binding needs no repeated
     * findViewById.
     */
    class CashHolder extends RecyclerView.ViewHolder {

        private TextView showinfo1,showinfo2,showinfo3,showinfo4;


        private CashHolder(@NonNull View itemView) {
            super(itemView);
            showinfo1 = itemView.findViewById(R.id.item_cash_time);
            showinfo2 = itemView.findViewById(R.id.item_cash_state);
            showinfo3 = itemView.findViewById(R.id.item_cash_amount);
            showinfo4 = itemView.findViewById(R.id.item_cash_charge);



        }
    }

}
