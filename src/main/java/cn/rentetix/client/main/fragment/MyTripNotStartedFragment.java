/*
 * Shows the trips from the trip-list request sent with tripStt "1" for dates from today to
 * DateUtils.getEndDate(), 20 per page, with pull-to-refresh and pull-to-load-more. onLazyLoad
 * builds the list and loads page 1. After that, the swipe layout and a tap on the empty view
 * reload page 1, and pulling past the end requests the page after lastPage. loadTrips signs and
 * posts the JSON request after 500 ms. The Observer from createTripCallback passes the reply to
 * handleTripResult and records lastPage. The list, adapter and listeners exist only after
 * setupRecyclerView.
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

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseLazyFragment;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DisplayUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.FooterView;
import cn.rentetix.client.main.adapter.TripUserItemAdapter;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.bean.TripUser;
import cn.rentetix.client.net.json.UserTripListResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;
import cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener;
import cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 我的行程 待出行
 */

public class MyTripNotStartedFragment extends BaseLazyFragment {

    private RefreshAndLoadMoreRecyclerView refreshRecyclerView;
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TripUserItemAdapter adapter;
    /**
     * Latest pull as a whole percent, written and read only in onLoadMorePercent.
     */
    private int pullPercent;
    /**
     * Set on the first positive pull step and cleared on retreat, so the footer text turns on once
     * per pull.
     */
    private boolean footerShown;
    /**
     * Null until onLazyLoad runs setupRecyclerView; handleTripResult edits it and then notifies
     * the adapter.
     */
    private ArrayList<TripUser> tripList;
    /**
     * Page of the last reply that reached onSuccess, 0 before the first. It limits load-more to
     * the following page.
     */
    private int lastPage = 0;

    public static MyTripNotStartedFragment newInstance() {
        Bundle args = new Bundle();
        MyTripNotStartedFragment fragment = new MyTripNotStartedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        refreshRecyclerView = (RefreshAndLoadMoreRecyclerView) view.findViewById(R.id.refresh_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        emptyView = view.findViewById(R.id.empty_view);
        // Tapping the empty view starts the spinner and refetches page 1, with no connectivity
        // check.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                loadTrips(1);
            }
        });
        return view;
    }

    /**
     * The list is hidden with INVISIBLE, so it keeps its layout space; the empty view leaves the
     * layout with GONE.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            refreshRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        setupRecyclerView();
        // 手动下拉一次，拉取数据
        swipeRefreshLayout.setRefreshing(true);
        loadTrips(1);
    }

    private void setupRecyclerView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
        //覆盖下拉刷新事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline refreshes stop the spinner and show a toast instead of loading.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(), "请先连接网络");
                    return;
                }
                loadTrips(1);
            }
        });

        // Each setup starts with an empty list and a new adapter.
        tripList = new ArrayList<>();
        adapter = new TripUserItemAdapter(getContext(), tripList);
        refreshRecyclerView.setAdapter(adapter);
        refreshRecyclerView.setRefreshEnable(false); // 不允许轻拉刷新
        refreshRecyclerView.setLoadMoreEnable(true);  // 允许轻拉加载更多

        // Footer sized full width by 52dp, converted to pixels.
        final FooterView footerView = new FooterView(getContext());
        footerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(getContext(), 52.0F)
        ));
        refreshRecyclerView.setFooterView(footerView);
        // When the rows do not fill the screen and load-more should not be offered, the footer
        // text is hidden.
        refreshRecyclerView.setOnRALMNotFullScreenListener(new OnRALMNotFullScreenListener() {
            @Override
            public void onNotFullScreen(RecyclerView recyclerView, boolean shouldFootLoadMore) {
                if (!shouldFootLoadMore) {
                    footerView.setTextViewVisible(false);
                }
            }
        });
        refreshRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMorePercent(float percent, View view) {
                // The pull fraction becomes a whole percent, so 0.35 gives 35. footerShown stops
                // the footer text from being set again on every step of a pull until onLoadMoreRetreated clears it.
                pullPercent = (int) (100 * percent);
                if (pullPercent > 0 && !footerShown) {
                    footerView.setTextViewVisible(true);
                    footerShown = true;
                }
            }

            @Override
            public void onLoadMore(int nextPageNum) {
                // Offline load-more requests are dropped with a toast.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(), "请先连接网络");
                    return;
                }
                // Example: lastPage 1 lets nextPageNum 2 through (difference 1), but nextPageNum 4
                // (difference 3) is ignored until the pages in between arrive.
                if (nextPageNum - lastPage <= 1) { // 限制载入的页数跟上次的相比，只能加载接下来的一页，即lastPage的下一页
                    loadTrips(nextPageNum);
                }
            }

            @Override
            public void onLoadMoreRetreated(int pulledToPercent) {
                footerView.setTextViewVisible(false);
                footerShown = false;
            }
        });
        refreshRecyclerView.setRetreatToTopWithHeaderShownDuration(300);
        refreshRecyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
    }

    /**
     * Waits 500 ms on the decor view, then stops the spinner and the load-more state before
     * sending. Page 1 replaces the rows and higher pages append.
     */
    private void loadTrips(int pageNum) {
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                refreshRecyclerView.notifyLoadMoreFinished();

                String date = DateUtils.getCurrentDate();
                String deviceId = DeviceUtils.getDeviceId(getContext());
                String time = DateUtils.getCurrentTime();
                String token = UserSession.getInstance().getToken(getContext());

                // fastjson's ordered mode keeps keys in insertion order, so the text that is
                // signed matches the text that is sent.
                JSONObject root = new JSONObject(true);
                JSONObject head = new JSONObject(true);
                JSONObject body = new JSONObject(true);
                head.put("busDate", date);
                head.put("tranCode", "USR0212");
                head.put("deviceId", deviceId);
                head.put("appVersion", "1.0");
                head.put("busTime", time);
                body.put("userId", UserSession.getInstance().getUserId(getContext()));
                // The range runs from today forward. MyTripDoneFragment uses "0" with a range
                // ending today under the same tranCode.
                body.put("tripStt", "1");
                body.put("beginDate", DateUtils.getCurrentDate());    // start
                body.put("endDate", DateUtils.getEndDate());      // end
                body.put("pageNum", String.valueOf(pageNum));
                // Each page holds 20 rows; numbers go out as strings.
                body.put("pageSize", "20");
                root.put("head", head);
                root.put("body", body);

                // Add every field before this line. The signature and the request body are both
                // built from root, so they must see the same content.
                String sign = SignUtils.sign(root.toJSONString(), token);

                MediaType type = MediaType.parse("application/json");
                RequestBody requestBody
                        = RequestBody.create(type, root.toJSONString());
                // The callback is bound to this pageNum, so the reply is applied to the page it
                // asked for.
                LawyerHttp.getInstance().getUserTrip(createTripCallback(pageNum), token, sign, requestBody);
            }
        }, 500);
    }

    /**
     * Holds pageNum for the reply, which decides between replacing and appending and becomes the
     * new lastPage.
     */
    private Observer<UserTripListResponseJson> createTripCallback(final int pageNum) {
        return new Observer<UserTripListResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserTripListResponseJson userTripListResponseJson) {
                onSuccess(userTripListResponseJson);
            }

            @Override
            public void onComplete() {

            }

            // Called from onNext, not by RxJava directly. lastPage is stored even when
            // handleTripResult rejected the reply.
            public void onSuccess(UserTripListResponseJson userTripListResponseJson) {
                handleTripResult(userTripListResponseJson, pageNum);
                lastPage = pageNum;
            }

            @Override
            public void onError(Throwable e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                // As a failed reply: page 1 shows the empty view, which retries on a tap.
                if (pageNum == 1) {
                    setEmptyState(true);
                }
            }
        };
    }

    /**
     * A null reply, a missing head or an errorCode other than "GRN00000" is rejected: page 1 then
     * shows the empty view and later pages keep the current rows. Otherwise the list shows, page 1
     * or lower clears it, and the body's tripList is appended.
     */
    private void handleTripResult(UserTripListResponseJson responseJson, int pageNum) {
        if (responseJson == null ||
                responseJson.head == null ||
                !"GRN00000".equals(responseJson.head.errorCode)) {
            swipeRefreshLayout.setRefreshing(false);
            if (pageNum == 1) {
                setEmptyState(true);
            }
            return;
        }
        setEmptyState(false);
        if (pageNum <= 1) { // 只要小于等于1，即是下拉刷新或是第一次加载，都清空列表
            tripList.clear();
        }
        tripList.addAll(responseJson.body.tripList);
        adapter.notifyDataSetChanged();
    }

}
