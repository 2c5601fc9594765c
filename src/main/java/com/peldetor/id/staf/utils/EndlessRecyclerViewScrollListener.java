/*
 * Counts how far the list has loaded in pages and, from each scroll event, decides whether to ask
 * the subclass for the next page through onLoadMore. The page counter, the last known item count
 * and the loading flag are shared across calls and reset together when the list shrinks. The
 * subclass adds items after onLoadMore; the listener sees that only through a larger item count on
 * a later scroll.
 */
package com.peldetor.id.staf.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the user scrolls down near the end of the list, so the next page can be
 * appended. One call is made per page: after onLoadMore the listener waits until the item count
 * grows before it asks again. When the count drops (the list was cleared and reloaded) it starts
 * over from the first page.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many items before the end the next page is asked for (times the span count on a grid).
    private int visibleThreshold = 5;
    // The page the loaded items reach; the first page is 0.
    private int currentPage = 0;
    // The item count after the last load.
    private int previousTotalItemCount = 0;
    // True while waiting for the item count to grow after onLoadMore.
    private boolean loading = true;
    private final int startingPageIndex = 0;

    /**
     * GridLayoutManager extends LinearLayoutManager, so this one field serves both constructors.
     */
    private final LinearLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // The threshold covers whole rows on a grid; for example, 3 spans make it 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // RecyclerView returns -1 here when no item is visible.
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // The list was emptied or shortened: start again from the first page. A reloaded first
        // page is already here, so only an empty list waits for items.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The last load has arrived once the item count has grown.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Because loading starts true, page 0 is never asked for here; it must come from the first
        // load, and the first call asks for page 1. For example, with a threshold of 5 and 20
        // items, showing item 16 gives 21 > 20 and asks for page 1.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Set after the call, so no further page is asked for until the item count grows.
            loading = true;
        }
    }

    /** Asks for the next page; totalItemsCount is the number of items already in the list. */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
