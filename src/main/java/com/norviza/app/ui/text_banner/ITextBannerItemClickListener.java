package com.norviza.app.ui.text_banner;

/**
 * 滚动文本条目的点击监听事件
 */
public interface ITextBannerItemClickListener {

    /**
     * 滚动文本条目的点击事件监听
     *
     * @param text
     * @param position
     */
    void onItemClick(String text, int position);

}
