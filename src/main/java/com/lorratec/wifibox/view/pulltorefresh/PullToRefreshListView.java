/*
 * Supplies a ListView to the pull-to-refresh base, puts the header inside the list as its first
 * header row, and counts the list ready to pull when that row is at the top. One internal scroll
 * listener does two jobs: it passes each scroll on to an outside listener set here, and it detects
 * when the last row comes into sight.
 */
package com.lorratec.wifibox.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that pulls to refresh. The pull header is the list's first header row, so item
 * positions reported to an OnItemClickListener count it (the first data row is position 1).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // Installed once here; setOnScrollListener only stores the caller's listener, so the
        // last-row check keeps working whatever the caller sets.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With first 10, 5 shown and 15 in all, the last row is visible; the listener
                // fires only when it changes from hidden to visible, not on every scroll while it
                // stays shown.
                boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return lv;
    }

    @Override
    protected void addHeaderLayout(View header) {
        // Added as a header row that cannot be selected and carries no data.
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView lv = getRefreshableView();
        // With no rows, or nothing laid out yet, the list counts as being at its top.
        if (lv.getCount() == 0 || lv.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first row is shown and its top is not above the padding, so a
        // list scrolled by even 1 px fails.
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Called each time the last row scrolls into sight.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}
