/*
 * FooterAdapter wraps the caller's adapter. It forwards the inner adapter's change events and puts
 * the footer after the inner rows. Each scroll runs checkFooter, whose loading flag and
 * countAtLoad snapshot are paired with notifyLoadMoreFinished. resetPageNum sets the page back to
 * 1. onLayout calls the not-full-screen listener, always with atTop false, when the wrapped count
 * (footer included) is above zero and the list can scroll neither way.
 */
package cn.carbs.refreshandloadmorerecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView (the library is not served here): a vertical list
 * whose adapter gets the footer view as its last row. When the footer comes into view while
 * load-more is on, it reports the pull and asks for the next page; notifyLoadMoreFinished ends the
 * load (the page counts as loaded when rows were added) and the footer retreats.
 */
public class RefreshAndLoadMoreRecyclerView extends RecyclerView {

    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private View footerView;
    private LoadMoreListener loadMoreListener;
    private OnRALMNotFullScreenListener notFullScreenListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private int page = 1;
    private int countAtLoad;

    public RefreshAndLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkFooter();
            }
        });
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnRALMNotFullScreenListener(OnRALMNotFullScreenListener listener) {
        this.notFullScreenListener = listener;
    }

    /** This list has no pull-down header, so there is nothing to retreat. */
    public void setRetreatToTopWithHeaderShownDuration(int millis) {
    }

    public void setRetreatToTopWithHeaderHiddenDuration(int millis) {
    }

    /** Pull-down refresh is left to the SwipeRefreshLayout around the list. */
    public void setRefreshEnable(boolean enable) {
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void notifyLoadMoreFinished() {
        if (!loading) {
            return;
        }
        loading = false;
        if (getAdapter() != null && getAdapter().getItemCount() > countAtLoad) {
            page++;
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMoreRetreated(page);
        }
    }

    public void resetPageNum() {
        page = 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (notFullScreenListener != null && getAdapter() != null && getAdapter().getItemCount() > 0
                && !canScrollVertically(1) && !canScrollVertically(-1)) {
            notFullScreenListener.onNotFullScreen(this, false);
        }
    }

    /** Reports the footer's share in view; a whole footer starts the next page. */
    private void checkFooter() {
        if (footerView == null || footerView.getParent() != this || !loadMoreEnable || loadMoreListener == null) {
            return;
        }
        float shown = getHeight() - footerView.getTop();
        float percent = Math.max(0f, Math.min(1f, shown / Math.max(1, footerView.getHeight())));
        loadMoreListener.onLoadMorePercent(percent, footerView);
        if (percent >= 1f && !loading && canScrollVertically(-1)) {
            loading = true;
            countAtLoad = ((FooterAdapter) getAdapter()).inner.getItemCount();
            loadMoreListener.onLoadMore(page + 1);
        }
    }

    /** The caller's adapter with the footer as one more row. */
    private class FooterAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footerView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? FOOTER_TYPE : inner.getItemViewType(position);
        }

        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_TYPE) {
                if (footerView.getParent() != null) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                ViewGroup.LayoutParams params = footerView.getLayoutParams();
                footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        params == null ? FrameLayout.LayoutParams.WRAP_CONTENT : params.height));
                return new ViewHolder(footerView) { };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
