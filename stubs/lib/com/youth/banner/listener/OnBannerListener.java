// Stand-in for com.youth.banner.listener.OnBannerListener (youth5201314 banner 1.4.x, not served).
package com.youth.banner.listener;

/** A tap on the banner; position is the 0-based index of the shown image. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
