/*
 * Lists names in a full-width dialog anchored to the bottom of the screen. The constructor sets up
 * the window, binds names to an ArrayAdapter whose getView can recolor rows, and routes row clicks
 * and cancel clicks. setItemColor may be called at any time after construction; it stores resolved
 * colors that getView applies from then on.
 */
package com.norviza.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norviza.app.R;

import java.util.List;

/**
 * Action sheet at the bottom of the screen: one row per name plus a 取消 row. Tapping a row
 * dismisses the dialog and reports the row to the SelectDialogListener.
 */
public class CustomSelectDialog extends Dialog {
    private final SelectDialogListener mListener;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Until setItemColor runs, rows keep the text color from their item layout.
     */
    private boolean mItemColorSet = false;
    private int mFirstItemColor;
    private int mOtherItemColor;

    public CustomSelectDialog(Activity activity, int themeResId, SelectDialogListener listener, List<String> names) {
        super(activity, themeResId);
        mListener = listener;
        // Must come before setContentView, as Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_select_dialog);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mAdapter = new ArrayAdapter<String>(activity, R.layout.widget_select_item, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout's root must be a TextView, since both this cast and
                // ArrayAdapter's default binding need one.
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (mItemColorSet) {
                    // Only position 0 gets the first color; all other rows share the second.
                    view.setTextColor(position == 0 ? mFirstItemColor : mOtherItemColor);
                }
                return view;
            }
        };
        ListView listView = findViewById(R.id.widget_select_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs; position is the index into names.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(parent, view, position, id);
                }
            }
        });
        findViewById(R.id.widget_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the listener is not called.
                dismiss();
            }
        });
    }

    /**
     * 设置条目文字颜色
     *
     * @param firstItemColorRes  第一条的颜色资源 id
     * @param otherItemColorRes 其余条目的颜色资源 id
     */
    public void setItemColor(int firstItemColorRes, int otherItemColorRes) {
        mFirstItemColor = ContextCompat.getColor(getContext(), firstItemColorRes);
        mOtherItemColor = ContextCompat.getColor(getContext(), otherItemColorRes);
        mItemColorSet = true;
        // Rebinds the rows so the new colors show at once.
        mAdapter.notifyDataSetChanged();
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
