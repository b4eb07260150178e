/*
 * Shows one paged list of the user's demands, filtered by the type string passed to newInstance.
 * When onLazyLoad runs, the list, swipe-to-refresh and load-more footer are set up and page 1 is
 * fetched. Every fetch goes through loadDemands, which posts a signed request and hands the reply
 * to a per-page callback. handleResponse then replaces or extends the shared demands list that the
 * adapter displays, and currentPage records the last page reached. Pull-down refresh, a tap on the
 * empty view and two EventBus events all restart from page 1, and the fragment stays registered on
 * EventBus from onCreate to onDestroy.
 */
package cn.rentetix.client.main.fragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseLazyFragment;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DisplayUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.FooterView;
import cn.rentetix.client.event.DemandStateModifiedEvent;
import cn.rentetix.client.event.RefreshNeedsEvent;
import cn.rentetix.client.main.adapter.DemandListAdapter;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.bean.Demand;
import cn.rentetix.client.net.json.UserNeedsResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyNeedsListFragment extends BaseLazyFragment {

    private View emptyView;
    private TextView emptyText;

    private SwipeRefreshLayout swipeRefresh;
    private RefreshAndLoadMoreRecyclerView recyclerView;
    private DemandListAdapter adapter;
    /**
     * The adapter is built on this same list instance, so handleResponse changes it in place
     * rather than replacing it.
     */
    private ArrayList<Demand> demands = new ArrayList<>();
    // Requests still in flight, dropped when the fragment goes.
    private final io.reactivex.disposables.CompositeDisposable requests = new io.reactivex.disposables.CompositeDisposable();

    private String type;

    /**
     * The last page whose reply reached onNext; 0 means nothing has been loaded yet or a refresh
     * is pending.
     */
    private int currentPage = 0;
    private int pullProgress;
    /**
     * True while the footer's text is showing, so onLoadMorePercent switches it on only once per
     * pull.
     */
    private boolean footerVisible;

    public static MyNeedsListFragment newInstance(final String type) {
        final MyNeedsListFragment instance = new MyNeedsListFragment();

        final Bundle args = new Bundle();
        args.putString("TYPE", type);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Assumes creation through newInstance, which always puts TYPE. The value is sent as
        // demStt and also picks the empty-view text.
        type = args.getString("TYPE");

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.clear();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_order_list, null);
        recyclerView = view.findViewById(R.id.refresh_recycler_view);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the empty view acts as a manual refresh: the page counter restarts so
                // the load-more guard measures from zero again.
                currentPage = 0;
                swipeRefresh.setRefreshing(true);
                loadDemands(1);
            }
        });
        emptyText = view.findViewById(R.id.empty_text_view);
        // Only "12" gets the unresolved-problems message; any other type, including null, gets the
        // resolved one.
        if ("12".equals(type)) {
            emptyText.setText("暂无待解决问题");
        } else {
            emptyText.setText("暂无已解决问题");
        }

        return view;
    }

    private void showEmpty(final boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty view
            // is shown.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The list is only wired up here, so adapter stays null until the first lazy load. The
        // event handlers use that to skip reloads for a page never shown.
        initRecyclerView();

        swipeRefresh.setRefreshing(true);
        loadDemands(1);
    }

    private void initRecyclerView() {
        swipeRefresh.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isConnected(getContext())) {
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.show(getContext(), "请先连接网络");
                } else {
                    currentPage = 0;
                    loadDemands(1);
                }
            }
        });

        demands = new ArrayList<>();
        adapter = new DemandListAdapter(getContext(), demands);
        recyclerView.setAdapter(adapter);
        // Pull-down refresh is left to the surrounding SwipeRefreshLayout, and the list itself
        // only drives loading further pages.
        recyclerView.setRefreshEnable(false);
        recyclerView.setLoadMoreEnable(true);

        final FooterView footerView = new FooterView(getContext());
        footerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(getContext(), 52)));
        recyclerView.setFooterView(footerView);

        recyclerView.setOnRALMNotFullScreenListener(new cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener() {

            @Override
            public void onNotFullScreen(final RecyclerView view, final boolean onTheBottom) {
                // When the items do not fill the screen and the list is not at the bottom, the
                // footer's text is hidden.
                if (!onTheBottom) {
                    footerView.setTextViewVisible(false);
                }
            }
        });

        recyclerView.setLoadMoreListener(new cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener() {

            @Override
            public final void onLoadMorePercent(final float progress, final View view) {
                // Progress is scaled to a percentage, so 0.35 becomes 35. The footer text is shown
                // on the first positive value, and onLoadMoreRetreated hides it again.
                pullProgress = (int) (progress * 100);
                if (pullProgress > 0 && !footerVisible) {
                    footerView.setTextViewVisible(true);
                    footerVisible = true;
                }
            }

            @Override
            public final void onLoadMore(final int currentPage) {
                if (!NetworkUtils.isConnected(getContext())) {
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.show(getContext(), "请先连接网络");
                } else {
                    // Only a page at most one past the last loaded one is fetched. With page 2
                    // loaded, a request for page 3 gives a difference of 1 and loads, while a
                    // request for page 4 gives 2 and is ignored.
                    if ((currentPage - MyNeedsListFragment.this.currentPage) <= 1) {
                        loadDemands(currentPage);
                    }
                }

            }

            @Override
            public final void onLoadMoreRetreated(final int currentPage) {
                footerView.setTextViewVisible(false);
                footerVisible = false;
            }
        });

        recyclerView.setRetreatToTopWithHeaderShownDuration(300);
        recyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
    }

    private void loadDemands(final int page) {
        // Posting to the decor view runs the request setup on the main thread after the current
        // event finishes. Both spinners are stopped as soon as the request is sent, not when the
        // reply arrives.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                recyclerView.notifyLoadMoreFinished();

                // fastjson's ordered JSONObject keeps keys in insertion order, so the body is
                // signed with the fields in exactly this order.
                final JSONObject bodyParams = new JSONObject(true);
                bodyParams.put("userId", UserSession.getInstance().getUserId(getContext()));
                bodyParams.put("demStt", type);
                bodyParams.put("communityId", UserSession.getInstance().getCommunityId(getContext()));
                bodyParams.put("beginDate", DateUtils.getBeginDate());
                bodyParams.put("endDate", DateUtils.getCurrentDate());
                // Page number and size go out as strings, and each request asks for 20 demands.
                bodyParams.put("pageNum", String.valueOf(page));
                bodyParams.put("pageSize", "20");

                final JSONObject finalParams = RequestSigner.sign(getContext(), "USR0252", bodyParams);
                final String token = UserSession.getInstance().getToken(getContext());
                LawyerHttp.getInstance().getUserDemands(createCallback(page), token, finalParams);
            }
        });
    }

    /**
     * The page is captured per request, so each reply is handled for the page it was asked for,
     * even if replies arrive out of order.
     */
    private Observer<UserNeedsResponseJson> createCallback(final int page) {
        return new Observer<UserNeedsResponseJson>() {

            @Override
            public void onNext(final UserNeedsResponseJson responseJson) {
                // A first-page reply restarts the widget's page numbering before the list is
                // rebuilt.
                if (page == 1) recyclerView.resetPageNum();
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                handleResponse(responseJson, page);

                // Set after handleResponse, whatever its outcome, so the load-more guard measures
                // from this page.
                currentPage = page;
            }

            @Override
            public void onError(final Throwable throwable) {
                throwable.printStackTrace();
                // Any transport error shows the empty view, and tapping that view retries from
                // page 1.
                showEmpty(true);
            }

            @Override
            public void onSubscribe(final Disposable disposable) {
                requests.add(disposable);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private void handleResponse(final UserNeedsResponseJson responseJson, final int page) {
        // Rejects a missing reply, a missing head, or any error code other than "GRN00000". Only a
        // rejected first page switches to the empty view, so a rejected later page leaves the
        // items already shown.
        if (responseJson == null || responseJson.head == null
                || !"GRN00000".equals(responseJson.head.errorCode)) {
            swipeRefresh.setRefreshing(false);
            if (page == 1) {
                showEmpty(true);
            }
            return;
        }

        if (this.demands == null) {
            this.demands = new ArrayList<>();
        }
        // Page 1 (or lower) replaces the list, and any later page is appended after the items
        // already held.
        if (page <= 1) {
            this.demands.clear();
        }
        this.demands.addAll(responseJson.body.demList);

        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // The empty view is chosen by the total number of items held, so a later page with no
            // items still shows the list while earlier items remain.
            if (this.demands.size() > 0) {
                showEmpty(false);
            } else {
                showEmpty(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshNeedsEvent event) {
        // Reloads from page 1 only when online and after the list has been set up. Otherwise the
        // event is dropped, and no later reload happens for it.
        if (NetworkUtils.isConnected(getContext()) && adapter != null) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            loadDemands(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DemandStateModifiedEvent event) {
        // Handled exactly like RefreshNeedsEvent.
        if (NetworkUtils.isConnected(getContext()) && adapter != null) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            loadDemands(1);
        }
    }
}
