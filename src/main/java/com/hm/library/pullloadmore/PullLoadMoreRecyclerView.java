/*
 * Builds a vertical layout in code: a SwipeRefreshLayout holding a RecyclerView takes all spare
 * height, and a text footer sits below it. A pull-down gesture reaches the owner through the
 * SwipeRefreshLayout listener, which marks isRefresh before calling onRefresh. Load-more reaches
 * the owner through loadMore(), which shows the footer and calls onLoadMore.
 * setPullLoadMoreCompleted() ends both states together, clearing isRefresh, isLoadMore and the
 * footer. The boolean flags are only stored and reported here; the scroll listener is given this
 * view and can read them through the getters.
 */
package com.hm.library.pullloadmore;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A RecyclerView inside a SwipeRefreshLayout (pull down to refresh) with a "正在加载..." footer under
 * it that shows while a page is loading (push up to load more, detected by RecyclerViewOnScroll).
 * The owner ends either kind of load with setPullLoadMoreCompleted().
 */
public class PullLoadMoreRecyclerView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mFooterView;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * Set only by the pull gesture's onRefresh callback and cleared only by setRefreshing(false);
     * setRefreshing(true) shows the spinner without setting it.
     */
    private boolean isRefresh = false;
    /**
     * No method here sets this to true; callers do so through setIsLoadMore, and
     * setPullLoadMoreCompleted clears it.
     */
    private boolean isLoadMore = false;
    private boolean pullRefreshEnable = true;
    /**
     * Kept and returned by getPushRefreshEnable; loadMore() does not check it.
     */
    private boolean pushRefreshEnable = true;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setColorSchemeColors(0xFF3F8EF7);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marked before the callback so a scroll to the bottom can't start a load-more
                // while the refresh runs.
                isRefresh = true;
                if (mPullLoadMoreListener != null) {
                    mPullLoadMoreListener.onRefresh();
                }
            }
        });

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the SwipeRefreshLayout all the height the footer leaves,
        // which is the full height while the footer is GONE.
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        //底部 加载更多
        mFooterView = new TextView(context);
        // Converts 10dp to pixels for the current screen, so at density 2.0 the footer gets 20 px
        // of padding on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterView.setTextColor(0xFF999999);
        mFooterView.setText("正在加载...");
        // GONE rather than INVISIBLE, so the hidden footer takes no space until loadMore() shows
        // it.
        mFooterView.setVisibility(View.GONE);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 竖直方向的列表
     */
    public void setLinearLayout() {
        // initView sets no layout manager, so the list has none until this is called.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        setSwipeRefreshEnable(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    /**
     * Changes only the layout and leaves pullRefreshEnable as it is, so the gesture can be
     * switched off for a while without changing what getPullRefreshEnable reports.
     */
    public void setSwipeRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    /**
     * Shows or hides the pull-down spinner. Hiding it also ends the refresh state.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (!isRefreshing) {
            isRefresh = false;
        }
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    public void loadMore() {
        // With no listener the footer stays hidden and nothing happens. The footer is shown before
        // onLoadMore, so a listener that finishes at once and calls setPullLoadMoreCompleted hides
        // it again; isLoadMore is not set here.
        if (mPullLoadMoreListener != null) {
            mFooterView.setVisibility(View.VISIBLE);
            mPullLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 结束刷新和加载更多
     */
    public void setPullLoadMoreCompleted() {
        // Goes through setRefreshing(false) so isRefresh is cleared along with the spinner.
        setRefreshing(false);
        isLoadMore = false;
        mFooterView.setVisibility(View.GONE);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isHasMore() {
        // Returns true in every case; nothing here tracks whether more pages exist.
        return true;
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
