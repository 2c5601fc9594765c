package com.norritec.mymaterial.listener;

/**
 * Scroll callbacks of com.norritec.mymaterial.widget.ListView.
 */
public interface ListViewListener {
    /**
     * The user scrolled down to the last row; callers load the next page here.
     */
    void onDownScrolling();

    /**
     * The user scrolled back up.
     */
    void onUpScrolling();
}
