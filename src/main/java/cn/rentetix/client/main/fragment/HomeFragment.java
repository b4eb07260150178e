/*
 * Shows a paged list of trips for the selected community near the device's location. When the view
 * is created it asks for a batch of runtime permissions, and when that request completes it takes
 * one location fix. The fix, or a failed fix reported as 0,0, sets up swipe-refresh and load-more
 * and then loads page 1. Each load waits 500 ms, builds an ordered head/body JSON request, signs
 * it with the session token, and passes a callback that either resets or extends the trips list
 * shared with the adapter. Community-selection and sign events arrive through EventBus between
 * onCreate and onDestroy, and each reloads page 1.
 */
package cn.rentetix.client.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rentetix.client.R;
import cn.rentetix.client.account.activity.CommunitySelectActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DisplayUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.FooterView;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.event.UserSignEvent;
import cn.rentetix.client.main.view.TripItemForUserView;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.bean.TripForUser;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.TripListForUserResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private CommonTopBarView topBar;
    private RefreshAndLoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    /**
     * Backing list shared by reference with the adapter; it stays null until the first location
     * result runs initRefreshAndLoadMore.
     */
    private ArrayList<TripForUser> trips;
    /**
     * True once the footer text has been shown for the current pull, so it is turned on only once
     * until the pull retreats.
     */
    private boolean footerShown;
    private int pullPercent;
    private TripAdapter adapter;
    /**
     * Last page number that loaded successfully; 0 before any load. The load-more gap check
     * compares against it.
     */
    private int pageIndex = 0;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    /**
     * Coordinates kept as strings and sent unchanged in the request body; they stay "0" until a
     * location result arrives.
     */
    String latitude = "0";
    String longitude = "0";
    /**
     * Starts as a fresh Community; a CommunitySelectedEvent with request code 2 replaces it, and
     * every load reads its returnId.
     */
    private Community community = new Community();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events can also arrive while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    public static HomeFragment newInstance() {
        // The arguments bundle is empty; the fragment reads no arguments.
        Bundle arguments = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_home, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // Permissions come after initViews because the permission flow ends by starting location,
        // whose result touches the views found there.
        requestPermissions();
    }

    /**
     * Each top-bar click handler is empty, so the bar only shows a title with its back and right
     * items hidden.
     */
    private void initViews() {
        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {

            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        topBar.setCenterText("艾特律师");
        topBar.setBackVisible(false);
        topBar.setRightVisible(false);

        recyclerView = (RefreshAndLoadMoreRecyclerView) getView().findViewById(R.id.refresh_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        emptyView = getView().findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries page 1 and shows the refresh spinner while the
                // request runs.
                swipeRefreshLayout.setRefreshing(true);
                loadTrips(community.returnId, 1);
            }
        });

        getView().findViewById(R.id.search_container).setOnClickListener(this);
    }

    /**
     * When shown, the list is made INVISIBLE rather than GONE, so it keeps its place in the layout
     * behind the empty view.
     */
    private void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_container:
                openCommunitySelect();
                break;
            default:
                break;
        }
    }

    private void openCommunitySelect() {
        Intent intent = new Intent(getContext(), CommunitySelectActivity.class);
        // The request code 2 comes back in CommunitySelectedEvent, and onEventMainThread accepts
        // only events carrying 2.
        intent.putExtra("Request_Code", 2);
        startActivity(intent);
    }

    /**
     * Runs from onLocationResolved, after the location result, so the list and adapter exist only
     * from that point.
     */
    private void initRefreshAndLoadMore() {
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorBtnNormal,
            R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the pull ends at once with a toast and no request is made.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(), "请先连接网络");
                    return;
                }
                loadTrips(community.returnId, 1);
            }
        });

        trips = new ArrayList<>();
        adapter = new TripAdapter(getContext(), trips);
        recyclerView.setAdapter(adapter);

        // The library's own pull-to-refresh is off because SwipeRefreshLayout does that job; the
        // library handles only load-more.
        recyclerView.setRefreshEnable(false);
        recyclerView.setLoadMoreEnable(true);

        final FooterView footerView = new FooterView(getContext());
        footerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 52.0F)));
        recyclerView.setFooterView(footerView);
        // When the list does not fill the screen, hides the footer text unless the list is at its
        // top.
        recyclerView.setOnRALMNotFullScreenListener(new cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener() {
            @Override
            public void onNotFullScreen(RecyclerView recyclerView, boolean bTop) {
                if (!bTop) {
                    footerView.setTextViewVisible(false);
                }
            }
        });
        recyclerView.setLoadMoreListener(new cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMorePercent(float percent, View loadMoreView) {
                // The pull fraction is scaled to a whole percent; for example 0.35 gives 35, and
                // any value above 0 shows the footer text once.
                pullPercent = (int) (percent * 100f);
                if (pullPercent > 0) {
                    if (!footerShown) {
                        footerView.setTextViewVisible(true);
                        footerShown = true;
                    }
                }
            }

            @Override
            public void onLoadMore(int nextPage) {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(), "请先连接网络");
                    return;
                }
                // Only the page right after the last loaded one is allowed. For example, with
                // pageIndex 1, nextPage 2 loads, but nextPage 3 (a difference of 2) is ignored
                // until page 2 has succeeded.
                if (nextPage - pageIndex > 1) {
                    // 页码不在连贯状态，忽略掉此刷新
                    return;
                }

                loadTrips(community.returnId, nextPage);
            }

            @Override
            public void onLoadMoreRetreated(int currentPage) {
                // Resetting footerShown lets the next pull show the footer text again.
                footerView.setTextViewVisible(false);
                footerShown = false;
            }
        });
        recyclerView.setRetreatToTopWithHeaderShownDuration(300);
        recyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
    }

    /**
     * Runs the request 500 ms later on the decor view's handler, so the body takes the location
     * and community values held at that moment.
     */
    private void loadTrips(String communityId, final int pageNum) {
        HomeFragment.this.getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                String busDate = DateUtils.getCurrentDate();
                String deviceId = DeviceUtils.getDeviceId(getContext());
                String busTime = DateUtils.getCurrentTime();
                String token = UserSession.getInstance().getToken(getContext());

                // Ordered JSONObjects keep insertion order, so both toJSONString calls below
                // produce the same text and the signature matches the body that is sent.
                JSONObject root = new JSONObject(true);
                JSONObject head = new JSONObject(true);
                JSONObject body = new JSONObject(true);
                head.put("busDate", busDate);
                head.put("tranCode", "USR0210");
                head.put("deviceId", deviceId);
                head.put("appVersion", "1.0");
                head.put("busTime", busTime);

                body.put("userId", UserSession.getInstance().getUserId(getContext())); // userid
                body.put("tripStt", "2");
                body.put("communityId", community.returnId); // communityid
                body.put("beginDate", DateUtils.getCurrentDate());
                body.put("endDate", DateUtils.getEndDate());
                body.put("longitude", longitude);
                body.put("latitude", latitude);
                body.put("distanceSize", "4000");
                body.put("pageNum", String.valueOf(pageNum));
                body.put("pageSize", "20");
                root.put("head", head);
                root.put("body", body);

                // The signature is computed over the exact serialized root plus the token, and is
                // sent alongside it.
                String sign = SignUtils.sign(root.toJSONString(), token);

                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json"),
                                root.toJSONString());
                LawyerHttp.getInstance().getHomeTripList(createTripCallback(pageNum), token, sign, requestBody);
            }
        }, 500);
    }

    /**
     * nextPageNum is captured so the reply knows whether to reset or append and which page to
     * record.
     */
    private Observer<TripListForUserResponseJson> createTripCallback(final int nextPageNum) {
        return new Observer<TripListForUserResponseJson>() {

            @Override
            public void onNext(TripListForUserResponseJson data) {
                onSuccess(data);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            public void onSuccess(TripListForUserResponseJson json) {
                swipeRefreshLayout.setRefreshing(false);
                // The spinner and load-more state are cleared on both success and error, so a
                // failed request does not leave the list stuck loading.
                recyclerView.notifyLoadMoreFinished();

                handleTripList(json, nextPageNum);

                // pageIndex moves only after a reply has been handled; on error it stays, so a
                // retry of the same page still passes the gap check.
                pageIndex = nextPageNum;
            }

            @Override
            public void onComplete() {
                // Nothing to do.
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.notifyLoadMoreFinished();

                e.printStackTrace();
            }
        };
    }

    private void handleTripList(TripListForUserResponseJson json, int nextPage) {
        // A reply that comes before the first location fix has set up the list is dropped; that
        // fix loads page 1 itself, for the community chosen by then.
        if (trips == null) {
            return;
        }
        // Only a reply whose head.errorCode equals this exact code counts as success. Page 1 (or
        // lower) replaces the list and later pages append to it.
        if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
            setEmptyVisible(false);
            if (nextPage <= 1) {
                trips.clear();
            }
            trips.addAll(json.body.tripList);
            adapter.notifyDataSetChanged();
        } else if (nextPage == 1) {
            setEmptyVisible(true);
        }
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // requestEach emits one Permission per name, and onComplete fires after all of them,
        // whether or not each one was granted.
        rxPermissions.requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_SETTINGS)
            .subscribe(new Observer<Permission>() {
                @Override
                public void onNext(Permission data) {
                    onPermissionResult(data);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                public void onPermissionResult(Permission permission) {
                    // Results for anything other than the two location permissions are skipped.
                    if (!permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && !permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // permission not related to location.
                        return;
                    }
                    if (permission.granted) {
                        // Do nothing
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // Location starts here however the permissions turned out; a failed fix still
                    // reaches onLocationResolved as 0,0.
                    startLocation();
                }
            });
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location is ignored, which leaves the list unset up and no page loaded.
                if (null != aMapLocation) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        int locType = aMapLocation.getLocationType();//获取当前定位结果来源
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();

                        onLocationResolved(String.valueOf(latitude), String.valueOf(longitude));
                    } else {
                        //定位失败
                        onLocationResolved("0", "0");
                    }
                }
            }
        });// 定位监听

        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);

        // 设置是否只定位一次
        locationOption.setOnceLocation(true);

        // 设置是否强制刷新WIFI
        locationOption.setWifiActiveScan(true);

        // 设置是否允许模拟位置
        locationOption.setMockEnable(false);

        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();//启动定位
    }

    /**
     * Stores the coordinates before building the list, because loadTrips reads these fields when
     * its delayed task runs.
     */
    private void onLocationResolved(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        // 定位结果返回后再初始化列表
        initRefreshAndLoadMore();

        // 发送请求
        swipeRefreshLayout.setRefreshing(true);
        loadTrips(community.returnId, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view starts its own location client, which stops with it.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the register call in onCreate, so the fragment stops getting events for its
        // whole lifetime, not just its view's.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        // Ignores selections opened with any other request code; a match replaces the community
        // and reloads page 1 for it.
        if (2 == event.community.requestCode) {
            community = event.community;

            loadTrips(community.returnId, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserSignEvent event) {
        // A sign event reloads page 1 for the current community and location.
        loadTrips(community.returnId, 1);
    }

    /**
     * Reads the same list instance the fragment mutates, so notifyDataSetChanged after
     * handleTripList is enough to refresh the rows.
     */
    public class TripAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context context;
        private final List<TripForUser> trips;

        public TripAdapter(Context context, List<TripForUser> trips) {
            this.trips = trips;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TripViewHolder holder = createItemHolder(parent, viewType);
            return holder;
        }

        public TripViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every row is a TripItemForUserView, which is what lets bindItem cast itemView
            // without checking.
            return new TripViewHolder(new TripItemForUserView(getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TripViewHolder) holder, position);
        }

        public void bindItem(TripViewHolder holder, int position) {
            // position comes from getItemCount, which is the size of the shared list, so get stays
            // within range while the list only changes on the main thread.
            TripForUser trip = trips.get(position);
            ((TripItemForUserView) holder.itemView).bind(trip);
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }

        /**
         * Plain holder that only wraps the row view; the binding happens in bindItem.
         */
        class TripViewHolder extends RecyclerView.ViewHolder {
            public TripViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
