package com.norviza.app.share;

/**
 * Outcome of a WeChat share, as reported by WXShare.
 */
public interface OnResponseListener {
    void onSuccess();

    void onCancel();

    /**
     * WXShare calls only this one, with a short Chinese message.
     */
    void onFail(String msg);
}
