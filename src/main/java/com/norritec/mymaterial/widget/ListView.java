/*
 * Extends the platform ListView with one method that installs an OnScrollListener. That listener
 * compares each scroll callback with the one before to tell the direction, and spots when the last
 * row comes into view.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.norritec.mymaterial.listener.ListViewListener;

/**
 * ListView that reports scrolling direction to a ListViewListener, for paging lists.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the list's OnScrollListener slot. onDownScrolling fires once when a downward scroll
     * reaches the last row, and again only after the row count has changed (a page was added);
     * onUpScrolling fires on each upward scroll step.
     */
    public void setListViewScrollListener(final ListViewListener listViewListener) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            // The state lives in the anonymous listener, so calling setListViewScrollListener
            // again starts over with fresh values.
            int lastFirstVisible = 0;
            int lastTop = 0;
            // -1 never equals a real row count, so the first time the end is reached always
            // notifies.
            int lastNotifiedCount = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first child's top tells the direction within one row: the same first row
                // with a top of -20 after -10 means the content moved up, which is a scroll down.
                int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
                boolean down = firstVisibleItem > lastFirstVisible
                        || (firstVisibleItem == lastFirstVisible && top < lastTop);
                boolean up = firstVisibleItem < lastFirstVisible
                        || (firstVisibleItem == lastFirstVisible && top > lastTop);
                lastFirstVisible = firstVisibleItem;
                lastTop = top;

                if (down) {
                    // E.g. row 40 plus 10 visible rows reaches a total of 50, so it notifies and
                    // records 50; more downward scrolls stay silent until a new page makes the
                    // total 70.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && totalItemCount != lastNotifiedCount) {
                        lastNotifiedCount = totalItemCount;
                        listViewListener.onDownScrolling();
                    }
                } else if (up) {
                    listViewListener.onUpScrolling();
                }
            }
        });
    }
}
