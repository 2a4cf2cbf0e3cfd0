/*
 * Scroll listener that drives a PullLoadMoreRecyclerView. On each scroll event it reads the first
 * and last visible item positions from whichever of the three stock layout managers is attached.
 * It enables swipe-to-refresh only while the list sits at its top, and it starts a load-more at
 * the end. The load-more flag is set before loadMore() is called and is checked on later events,
 * so more scroll events start no second load while the flag stays set.
 */
package com.hm.library.pullloadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener{
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        mPullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The bottom check compares the last visible position against count - 1.
        int totalItemCount = layoutManager.getItemCount();
        // Both default to 0 for any other layout manager. That leaves refresh enabled and lets
        // load-more fire only when the adapter holds exactly one item.
        int firstVisibleItem = 0;
        int lastVisibleItem = 0;

        // 1.获得firstVisibleItemPosition,lastVisibleItemPosition
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // When no item is completely visible, for example one row taller than the viewport,
            // this falls back to the last partly visible item so the bottom can still be detected.
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span: each span reports its own last completely visible item, and the
            // largest is taken as the list's last item. The array is then reused for first visible
            // positions, where only span 0 is read.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
            lastVisibleItem = findMax(lastPositions);
            firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions)[0];
        }

        //2.scroll界面滑动时，如果列表没有返回到起始位置不允许刷新请求
        if (firstVisibleItem == 0 || firstVisibleItem == RecyclerView.NO_POSITION) {
            // NO_POSITION (-1) comes back when no item is completely visible, and it is treated
            // like being at the top. Refresh is switched back on only if the owner allows pull
            // refresh, but it is always switched off away from the top.
            if (mPullLoadMoreRecyclerView.getPullRefreshEnable()) {
                mPullLoadMoreRecyclerView.setSwipeRefreshEnable(true);
            }
        } else {
            mPullLoadMoreRecyclerView.setSwipeRefreshEnable(false);
        }

        //3.push模式下当滑动到RecyclerView的底端，并且列表处于空闲状态时，通过接口回调请求服务器
        if (mPullLoadMoreRecyclerView.getPushRefreshEnable()
                && (!mPullLoadMoreRecyclerView.isRefresh() && mPullLoadMoreRecyclerView.isHasMore() &&
                lastVisibleItem == totalItemCount - 1 && !mPullLoadMoreRecyclerView.isLoadMore()
                && (dx > 0 || dy > 0))) {
            // Example: with 20 items the last visible index must be 19. The dx or dy above 0 test
            // limits this to scrolling toward the end.
            mPullLoadMoreRecyclerView.setIsLoadMore(true);
            mPullLoadMoreRecyclerView.loadMore();
        }
    }

    //4.获得最大的值，瀑布流时需要
    private int findMax(int[] lastPositions) {
        // Starts from the first span's value, so a -1 from a span with no fully visible item is
        // returned only when every span reports -1.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
