/*
 * Binds a list of CreditCard records to grid cells: the caller's list sets the count and item
 * lookup, and each cell shows the card's name, its introduction, and a logo loaded by Picasso from
 * a fixed base URL plus productLogo.
 */
package com.norviza.app.ui.auto_gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviza.app.KWApplication;
import com.norviza.app.R;
import com.norviza.app.model.CreditCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public class AutoGridPageAdapter extends BaseAutoAdapter {
    View convertView;
    public ImageView bgImage;
    public TextView nameText;
    public TextView statusText;

    /**
     * Kept by reference, not copied, so later changes to the caller's list change what getCounts
     * and getItem return.
     */
    private List<CreditCard> myData;
    private Context context;
    public AutoGridPageAdapter(Context context, List<CreditCard> myData){
        this.context = context;
        this.myData = myData;
    }

    @Override
    public int getCounts() {
        return myData.size();
    }

    @Override
    public Object getItem(int position) {
        return myData.get(position);
    }

    @Override
    public View getItemView(final int position, ViewGroup parent) {
        // A new view is inflated on every call and stored in the shared convertView field, so that
        // field only holds the most recently built cell.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_layout,null);
        ImageView bgImageView = convertView.findViewById(R.id.item_bg_im);
        TextView statusView = convertView.findViewById(R.id.item_status_tv);
        TextView nameView = convertView.findViewById(R.id.item_name_tv);
        // The memory cache is neither read nor written, so each call fetches the logo again; both
        // callbacks are empty, so a failed load leaves the image view as inflated.
        KWApplication.getInstance().getPicasso()
                .load("https://www.image-host.example/"+myData.get(position).productLogo)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(bgImageView, new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
        nameView.setText(myData.get(position).creditCardName);
        statusView.setText(myData.get(position).introduction);
        return convertView;
    }
}
