/*
 * Rolls a TextSwitcher through a list of strings. setDatas copies the entries into mDatas and
 * shows the first one without animation. mRollTask is posted on the view's own queue every
 * INTERVAL ms; each run advances mPosition and swaps the text with a slide-up. Rolling runs only
 * while mAttached is true and there are at least two entries. Attaching restarts it, while
 * detaching and each setDatas cancel the pending task first, so at most one is queued. The
 * constructor's click listener reports the entry at mPosition.
 */
package com.norviza.app.ui.text_banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line vertical text marquee: shows one entry of setDatas at a time and rolls up to the next
 * one every INTERVAL ms while attached to a window. A tap reports the entry shown and its index.
 */
public class TextBannerView extends TextSwitcher {
    /**
     * Measured from each swap, and it includes the slide, so a line rests for about 2700 ms after
     * its 300 ms animation.
     */
    private static final long INTERVAL = 3000;
    /**
     * Shared by the incoming and the outgoing slide through slide().
     */
    private static final long ANIM_DURATION = 300;

    /**
     * The banner's own copy: setDatas adds the caller's elements here, so later edits to the
     * caller's list do not reach the banner.
     */
    private final List<String> mDatas = new ArrayList<>();
    /**
     * Index of the entry on screen; it stays 0 for an empty list, which the click guard checks
     * against the size.
     */
    private int mPosition = 0;
    private ITextBannerItemClickListener mListener;
    /**
     * Lets startRolling skip posting when setDatas runs before attach; onAttachedToWindow starts
     * the cycle later.
     */
    private boolean mAttached;

    private final Runnable mRollTask = new Runnable() {
        @Override
        public void run() {
            // With fewer than two entries, returning without postDelayed ends the cycle.
            if (mDatas.size() > 1) {
                // Wraps with modulo: with 3 entries the index runs 0, 1, 2, 0.
                mPosition = (mPosition + 1) % mDatas.size();
                // Unlike setCurrentText, setText plays the in and out slides.
                setText(mDatas.get(mPosition));
                // Reschedules itself, so the cycle goes on until removeCallbacks cancels it.
                postDelayed(this, INTERVAL);
            }
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switcher holds two children, and the factory gives each the same single-line,
        // ellipsized style.
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                // The child fills the switcher, so a slide relative to its own height moves
                // exactly one banner height.
                textView.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(0xFF333333);
                return textView;
            }
        });
        // New text starts one height below and rises into place; the old text below rises one
        // height out of view.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the size check, a tap on an empty banner would call get(0) on an empty
                // list and throw.
                if (mListener != null && mPosition < mDatas.size()) {
                    mListener.onItemClick(mDatas.get(mPosition), mPosition);
                }
            }
        });
    }

    /**
     * Translation on the vertical axis only, in fractions of the animated view's height: 1f is one
     * height down and -1f one height up.
     */
    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Replaces the entries and starts again from the first one.
     */
    public void setDatas(List<String> datas) {
        // Cancels the old cycle first, so it cannot show an entry of the new list at a stale
        // index.
        removeCallbacks(mRollTask);
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mPosition = 0;
        // Shown without animation; an empty list shows "".
        setCurrentText(mDatas.isEmpty() ? "" : mDatas.get(0));
        startRolling();
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        mListener = listener;
    }

    private void startRolling() {
        removeCallbacks(mRollTask);
        if (mAttached && mDatas.size() > 1) {
            postDelayed(mRollTask, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Restarts the cycle that detaching cancelled.
        startRolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Stops the self-posting task for a view that has left the window.
        removeCallbacks(mRollTask);
        super.onDetachedFromWindow();
    }
}
