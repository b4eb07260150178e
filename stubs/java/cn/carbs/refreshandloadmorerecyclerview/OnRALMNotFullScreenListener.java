package cn.carbs.refreshandloadmorerecyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView's listener (the library is not served here): told
 * when the list does not fill the view, and whether it then shows its top.
 */
public interface OnRALMNotFullScreenListener {
    void onNotFullScreen(RecyclerView recyclerView, boolean atTop);
}
