package cn.carbs.refreshandloadmorerecyclerview;

import android.view.View;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView's load-more listener (the library is not served here).
 */
public interface LoadMoreListener {
    /** How far the footer has come into view, 0 to 1. */
    void onLoadMorePercent(float percent, View footer);

    /** The footer came fully into view: load this page. */
    void onLoadMore(int page);

    /** The load finished and the footer goes back; page is the last page loaded. */
    void onLoadMoreRetreated(int page);
}
