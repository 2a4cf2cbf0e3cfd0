/*
 * Wraps a PopupWindow configured through PopupWindowBuilder. The builder writes straight into one
 * CustomPopupWindow's fields, and create() runs build, which makes the PopupWindow from them and
 * registers this object as its dismiss listener. Each show first calls darkenBackground, which
 * saves the Activity window's alpha and lowers it; onDismiss restores the saved alpha and then
 * forwards to the caller's listener. Width, height, focus, touch and animation settings are read
 * only in build, while the darkening options and the dismiss listener are read at show and dismiss
 * time.
 */
package com.norviza.app.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow built with PopupWindowBuilder. With enableBackgroundDark the Activity window is
 * faded to the bgDarkAlpha while the popup shows, and restored when it is dismissed.
 */
public class CustomPopupWindow implements PopupWindow.OnDismissListener {
    private Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    /**
     * -1 means no animation style was set, so the PopupWindow keeps its default.
     */
    private int mAnimationStyle = -1;
    private boolean mBackgroundDark = false;
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private PopupWindow mPopupWindow;
    /**
     * Non-null exactly while the Activity window is darkened; it also guards against darkening
     * twice.
     */
    private Window mDarkWindow;
    /**
     * The Activity window's alpha from before darkening, restored in onDismiss.
     */
    private float mWindowAlpha = 1f;

    private CustomPopupWindow(Context context) {
        mContext = context;
    }

    private CustomPopupWindow build() {
        // setView must be called before create, since the content view is used here and measured
        // below.
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // A background is needed for outside touches and the back key to reach the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        if (!mOutsideTouchable) {
            // Swallow touches outside the content so they don't dismiss the popup.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are relative to the popup view, so a touch at x = -5 or at x =
                    // width counts as outside.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || (event.getAction() == MotionEvent.ACTION_DOWN
                            && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight()));
                }
            });
        }
        // The caller's listener is not set on the PopupWindow directly; onDismiss forwards to it
        // after restoring the window alpha.
        mPopupWindow.setOnDismissListener(this);
        // Measured now so callers can place the popup by its size before it is shown.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return this;
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        darkenBackground();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        darkenBackground();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        // mPopupWindow exists only after create, so on an unbuilt instance this does nothing.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (mDarkWindow != null) {
            WindowManager.LayoutParams params = mDarkWindow.getAttributes();
            params.alpha = mWindowAlpha;
            mDarkWindow.setAttributes(params);
            // Cleared so that the next show darkens the window again.
            mDarkWindow = null;
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    private void darkenBackground() {
        // Darkening runs only when it is enabled and the context is an Activity. It is also
        // skipped if the window is already darkened or the popup is showing, so a second show call
        // cannot save the dark alpha as the original. Example: alpha 1 becomes 0.7 on show and
        // returns to 1 on dismiss.
        if (!mBackgroundDark || !(mContext instanceof Activity) || mDarkWindow != null
                || mPopupWindow.isShowing()) {
            return;
        }
        mDarkWindow = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = mDarkWindow.getAttributes();
        mWindowAlpha = params.alpha;
        params.alpha = mBgDarkAlpha;
        mDarkWindow.setAttributes(params);
    }

    public static class PopupWindowBuilder {
        private CustomPopupWindow mCustomPopupWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopupWindow = new CustomPopupWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopupWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopupWindow.mWidth = width;
            mCustomPopupWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopupWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCustomPopupWindow.mOutsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopupWindow.mAnimationStyle = animationStyle;
            return this;
        }

        /**
         * 弹出时背景是否变暗
         */
        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopupWindow.mBackgroundDark = isDark;
            return this;
        }

        /**
         * 变暗时窗口的透明度, 0 到 1
         */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mCustomPopupWindow.mBgDarkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mCustomPopupWindow.mOnDismissListener = listener;
            return this;
        }

        /**
         * Each call runs build again, which makes a new PopupWindow and replaces the previous one.
         */
        public CustomPopupWindow create() {
            return mCustomPopupWindow.build();
        }
    }
}
