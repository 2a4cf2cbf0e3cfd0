/*
 * Declares what a grid adapter must supply: an item count, the item at a position, and that item's
 * view.
 */
package com.norviza.app.ui.auto_gridview;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAutoAdapter {

    public abstract int getCounts();
    public abstract Object getItem(int position);
    public abstract View getItemView(int position, ViewGroup parent);
}
