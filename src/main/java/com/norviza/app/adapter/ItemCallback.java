/*
 * Receives taps from list rows: the row position plus a row object, whose type depends on the
 * adapter that calls it.
 */
package com.norviza.app.adapter;

public interface ItemCallback {
    void onItemCallback(int position,Object obj);
    void onDetailCallBack(int position,Object obj);

}
