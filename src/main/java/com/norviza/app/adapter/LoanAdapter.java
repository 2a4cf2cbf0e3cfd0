/*
 * RecyclerView adapter for loan products: each Loan row shows name, scope, three showInformation
 * entries (the last two behind fixed Chinese prefixes) and a logo loaded through the application's
 * loadImg. Tapping the row's button passes the position and the Loan to
 * ItemCallback.onItemCallback. loanHolder looks up its views once per inflated row so later binds
 * only set values.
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
import com.norviza.app.model.Loan;

import java.util.List;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.loanHolder> {
    private Context context;
    private ItemCallback itemCallback;

    private List<Loan> loanList;

    public LoanAdapter(Context context, List<Loan> loanList, ItemCallback itemCallback) {
        this.context = context;
        this.loanList = loanList;
        this.itemCallback = itemCallback;
    }

    @NonNull
    @Override
    public loanHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_loan_layout, viewGroup, false);
        return new loanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull loanHolder loanHolder, final int position) {
        loanHolder.loan_name.setText(loanList.get(position).loanName);
        loanHolder.loan_scope.setText(loanList.get(position).scope);
        // showInformation must hold at least three entries; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        loanHolder.loan_showinfo1.setText(loanList.get(position).showInformation[0]);
        loanHolder.loan_showinfo2.setText("参考月息："+loanList.get(position).showInformation[1]);
        loanHolder.loan_showinfo3.setText("贷款期限："+loanList.get(position).showInformation[2]);
        // The listener captures the bind-time position; it is replaced each time the holder is
        // rebound, so a recycled button reports its new row.
        loanHolder.loan_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onItemCallback(position,loanList.get(position));
            }
        });
        // The logo is requested again on every bind so a recycled holder is pointed at this row's
        // image.
        KWApplication.getInstance().loadImg(loanList.get(position).productLogo, loanHolder.loan_img);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return loanList == null ? 0 : loanList.size();
    }

    class loanHolder extends RecyclerView.ViewHolder {
        private ImageView loan_img;
        private TextView loan_name, loan_scope,loan_showinfo1,loan_showinfo2,loan_showinfo3;
        private Button loan_bt;

        public loanHolder(@NonNull View itemView) {
            super(itemView);
            loan_img = itemView.findViewById(R.id.item_loan_img);
            loan_name = itemView.findViewById(R.id.item_loan_name);
            loan_scope = itemView.findViewById(R.id.item_loan_scope);
            loan_showinfo1=itemView.findViewById(R.id.item_loan_showinfo1);
            loan_showinfo2=itemView.findViewById(R.id.item_loan_showinfo2);
            loan_showinfo3=itemView.findViewById(R.id.item_loan_showinfo3);
            loan_bt=itemView.findViewById(R.id.item_loan_bt);

        }
    }

}
