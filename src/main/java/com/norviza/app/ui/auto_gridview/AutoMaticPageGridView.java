/*
 * Builds its pages once, in setAdapter. The item count is split into chunks of eight, and
 * createPage turns each chunk into a vertical LinearLayout of horizontal rows. The resulting views
 * are shared by the pages field and a GridPagerAdapter that only adds and removes them. onMeasure
 * measures the same page views to pick a height. Item clicks go to whichever OnItemClickCallBack
 * is set at click time, so the listener may be set before or after the adapter. Changing the data
 * means calling setAdapter again.
 */
package com.norviza.app.ui.auto_gridview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally paged grid: the adapter's items are laid out page by page, each page holding
 * ROWS (2) rows of COLUMNS (4) cells, and
 * the pages are swiped like a ViewPager. With a wrap_content height it is as tall as its pages.
 */
public class AutoMaticPageGridView extends ViewPager {
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    /**
     * Read only by getItemCount and createPage; it may be null, which yields no pages.
     */
    private BaseAutoAdapter adapter;
    private OnItemClickCallBack onItemClickCallBack;
    private List<View> pages = new ArrayList<>();

    public AutoMaticPageGridView(Context context) {
        this(context, null);
    }

    public AutoMaticPageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: 19 items give pages for 0-7, 8-15 and 16-18, the last holding a single row of
     * three. With zero items no page is made and the pager is empty.
     */
    public void setAdapter(BaseAutoAdapter adapter) {
        this.adapter = adapter;
        List<View> newPages = new ArrayList<>();
        int count = getItemCount();
        int pageSize = COLUMNS * ROWS;
        for (int start = 0; start < count; start += pageSize) {
            newPages.add(createPage(start, Math.min(start + pageSize, count)));
        }
        pages = newPages;
        // Resolves to the ViewPager overload because the argument is a PagerAdapter. pages is
        // replaced before this, so onMeasure already sees the new views.
        setAdapter(new GridPagerAdapter(newPages));
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickCallBack callBack) {
        this.onItemClickCallBack = callBack;
    }

    private int getItemCount() {
        if (adapter == null) {
            return 0;
        }
        try {
            return adapter.getCounts();
        } catch (NullPointerException e) {
            // AutoGridPageAdapter counts a list that may be null (no data yet): no items then.
            return 0;
        }
    }

    private View createPage(int start, int end) {
        // Captured so each click looks up its item in the adapter that built the page, even after
        // a later setAdapter.
        final BaseAutoAdapter pageAdapter = adapter;
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int position = start; position < end; position++) {
            // A new row starts at every fourth position counted from the page start, so row is
            // always set before its first use.
            if ((position - start) % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Rows keep the full column count, so a short last row keeps the cell width.
                row.setWeightSum(COLUMNS);
                page.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View itemView = pageAdapter.getItemView(position, row);
            final int itemPosition = position;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickCallBack != null) {
                        // itemPosition is the adapter position across all pages, not the index
                        // within the page.
                        onItemClickCallBack.OnItemClicked(itemPosition, pageAdapter.getItem(itemPosition));
                    }
                }
            });
            // Each cell gets weight 1 of the row's weight sum of 4, so each takes a quarter of the
            // row width.
            row.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return page;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY heights, such as a fixed size, are passed through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // A ViewPager fills the height it is offered; here it wraps the tallest page instead.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.getMode(widthMeasureSpec));
            int height = 0;
            for (View page : pages) {
                // Pages are measured with an unbounded height to get their natural height; with no
                // pages the result is just the vertical padding.
                page.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, page.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static class GridPagerAdapter extends PagerAdapter {
        private final List<View> pages;

        GridPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list keeps it, so instantiateItem can add the same page
            // again when it comes back into range.
            container.removeView((View) object);
        }
    }

    public interface OnItemClickCallBack {
        void OnItemClicked(int position, Object obj);
    }
}
