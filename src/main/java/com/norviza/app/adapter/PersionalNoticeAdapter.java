/*
 * RecyclerView adapter for personal notices: each row shows a PersionalNoticeData's title and
 * release time, and a tap anywhere on the row's layout passes the position and that notice to
 * ItemCallback.onItemCallback. NoticeHolder looks its three views up once when the row is
 * inflated, and each bind rewrites the texts and the listener.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norviza.app.R;
import com.norviza.app.model.PersionalNoticeData;

import java.util.List;

public class PersionalNoticeAdapter extends RecyclerView.Adapter<PersionalNoticeAdapter.NoticeHolder> {
    private Context context;
    private ItemCallback itemCallback;

    private List<PersionalNoticeData> dataList;

    public PersionalNoticeAdapter(Context context, List<PersionalNoticeData> dataList, ItemCallback itemCallback) {
        this.context = context;
        this.dataList = dataList;
        this.itemCallback = itemCallback;

    }

    @NonNull
    @Override
    public NoticeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notic_layout, null);
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoticeHolder noticeHolder, final int position) {
        // The item is read once and captured as final, so the click hands over the same object
        // whose texts this bind wrote.
        final PersionalNoticeData noticeData = dataList.get(position);
        noticeHolder.notice_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCallback.onItemCallback(position, noticeData);
            }
        });
        noticeHolder.showinfo1.setText(noticeData.title);
        noticeHolder.showinfo2.setText(noticeData.releaseTime);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    class NoticeHolder extends RecyclerView.ViewHolder {
        private LinearLayout notice_lay;
        private TextView showinfo1, showinfo2;


        private NoticeHolder(@NonNull View itemView) {
            super(itemView);
            notice_lay = itemView.findViewById(R.id.item_notice_lay);
            showinfo1 = itemView.findViewById(R.id.item_notice_tv1);
            showinfo2 = itemView.findViewById(R.id.item_notice_tv2);
        }
    }

}
