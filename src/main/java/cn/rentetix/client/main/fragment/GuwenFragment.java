/*
 * Shows a paged list of lawyers for a chosen community, loaded with a signed JSON request. Once
 * the view exists it asks for a set of permissions; when that stream completes it takes one
 * location fix, and the result sets up the list, footer and refresh handlers and loads page 1.
 * Pull-to-refresh, scrolling to the bottom, tapping the empty view and a community picked in the
 * selector screen (delivered over EventBus) all go through loadLawyers. Its callback stops the
 * spinners, merges the page into the list shared with the adapter and records the last page
 * received. The empty view replaces the list only when page 1 fails.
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
import cn.rentetix.client.main.view.LawyerItemView;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.bean.Lawyer;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.LawyerListResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuwenFragment extends Fragment implements View.OnClickListener {

    private CommonTopBarView topBar;
    private RefreshAndLoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /** 律师*/
    private ArrayList<Lawyer> lawyers;
    private LawyerAdapter adapter;
    /**
     * Page of the last reply that reached onNext; onLoadMore compares against it to refuse
     * requests that jump more than one page ahead.
     */
    private int currentPage = 0;
    // 加载更多(底部)
    private int pullPercent;
    /**
     * Makes the footer text appear once per pull; set back to false when the pull retreats.
     */
    private boolean footerShown;
    //空界面
    private View emptyView;
    //默认定位
    String latitude = "0";
    String longitude = "0";

    /**
     * Starts empty and is replaced by selector events or reset by pull-to-refresh; its returnId is
     * what every lawyer request sends as communityId.
     */
    private  Community community = new Community();

    /**
     * Created on each startLocation call and configured for a single fix.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so community events reach the fragment
        // for its whole life between the two.
        EventBus.getDefault().register(this);
    }

    public static GuwenFragment newInstance() {
        Bundle args = new Bundle();
        GuwenFragment fragment = new GuwenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guwen, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the permission flow ends in onLocationResult, which
        // uses swipeRefreshLayout found there.
        initViews();
        requestPermissions();
    }

    /** 初始化View*/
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
        topBar.setCenterText("村居法律顾问");
        topBar.setBackVisible(false);
        topBar.setRightVisible(false);

        recyclerView = (RefreshAndLoadMoreRecyclerView) getView().findViewById(R.id.refresh_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        emptyView = getView().findViewById(R.id.empty_view);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads page 1 for the current community; before the first location fix the list
                // does not exist yet and handleLawyerList drops the reply.
                swipeRefreshLayout.setRefreshing(true);
                loadLawyers(community.returnId, 1);
            }
        });

        getView().findViewById(R.id.search_container).setOnClickListener(this);
    }

    /** 显示错误提示*/
    private void showEmptyView(boolean show) {
        if (show) {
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
                // 搜索框
                openCommunitySelect();
                break;
            default:
        }
    }

    /** 打开村居搜索*/
    private void openCommunitySelect() {
        Intent intent = new Intent(getContext(), CommunitySelectActivity.class);
        // Request_Code 1 is the value the CommunitySelectedEvent handler checks, so only
        // selections started from here change this list.
        intent.putExtra("Request_Code", 1);
        startActivity(intent);
    }

    /**
     * Runs from onLocationResult and creates the list and adapter, so replies are only applied
     * after it has run.
     */
    private void setupRecyclerView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
        // 刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!NetworkUtils.isNetworkConnected(getContext())){
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(),"请先连接网络");
                }else{
                    // Refresh discards the chosen community, putting returnId "*" and an empty
                    // name in its place before loading page 1.
                    community.returnId = "*";
                    community.returnName = "";
                    loadLawyers(community.returnId,  1);
                }

            }
        });
        lawyers = new ArrayList<>();
        //设置adapter，用来将我们的数据从源头传给控件
        adapter = new LawyerAdapter(getContext(), lawyers);
        recyclerView.setAdapter(adapter);

        // Refresh is handled by the SwipeRefreshLayout, so the recycler's own pull-to-refresh is
        // off and it only loads more.
        recyclerView.setRefreshEnable(false);
        recyclerView.setLoadMoreEnable(true);

        final FooterView footerView = new FooterView(getContext());
        // The footer is 52 dp tall, converted to pixels for the device.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(),52));
        footerView.setLayoutParams(params);
        recyclerView.setFooterView(footerView);

        recyclerView.setOnRALMNotFullScreenListener(new cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener() {
            @Override
            public void onNotFullScreen(RecyclerView recyclerView, boolean shouldSetFooterFullScreen) {
                if (!shouldSetFooterFullScreen) {//上拉加载页面还没占满一屏
                    footerView.setTextViewVisible(false);
                }
            }
        });

        // 上拉加载更多
        recyclerView.setLoadMoreListener(new cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMorePercent(float percent, View view) {
                // A percent of 0.35 becomes 35; any value above 0 shows the footer text once per
                // pull.
                pullPercent = (int) (100 * percent);
                if (pullPercent > 0 && !footerShown) {
                    footerView.setTextViewVisible(true);
                    footerShown = true;
                }
            }

            @Override
            public void onLoadMore(int pageNum) {
                if(!NetworkUtils.isNetworkConnected(getContext())){
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getContext(),"请先连接网络");
                }else{
                    // With currentPage 1, pageNum 2 loads and pageNum 3 is ignored; currentPage
                    // only moves when a reply arrives, so no page is skipped while a request is
                    // pending.
                    if(pageNum - currentPage > 1){
                        return ;
                    }

                    //表示上拉加载
                    loadLawyers(community.returnId, pageNum);
                }
            }

            @Override
            public void onLoadMoreRetreated(int pageNum) {
                footerView.setTextViewVisible(false);
                footerShown = false;
            }
        });
        // Both retreat animations last 300 ms.
        recyclerView.setRetreatToTopWithHeaderShownDuration(300);
        recyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
    }

    /** 请求律师*/
    private void loadLawyers(final String communityId, final int pageNum) {
        // Posted on the activity's decor view with a 500 ms delay, so the request is built on the
        // main thread half a second later, and fields such as community.returnId are read then,
        // not at the call.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                String busDate = DateUtils.getCurrentDate();
                String deviceId = DeviceUtils.getDeviceId(getContext());
                String busTime = DateUtils.getCurrentTime();
                String access_token = UserSession.getInstance().getToken(getContext());
                // JSONObject(true) keeps insertion order, so head and body keys serialize in the
                // order they are put.
                JSONObject e = new JSONObject(true);
                JSONObject head = new JSONObject(true);
                JSONObject bodys = new JSONObject(true);
                head.put("busDate", busDate);
                head.put("tranCode", "USR0281");
                head.put("deviceId", deviceId);
                head.put("appVersion", "1.0");
                head.put("busTime", busTime);
                bodys.put("userId", UserSession.getInstance().getUserId(getContext()));
                bodys.put("userComId", "0"); //所属村居ID
                bodys.put("communityId", community.returnId);
                // Page number and the fixed page size of 20 are sent as strings.
                bodys.put("pageNum", String.valueOf(pageNum)); //页号
                bodys.put("pageSize", "20"); //页大小
                e.put("head", head);
                e.put("body", bodys);
                // SignUtils signs the serialized envelope with the access token; the signature and
                // token are passed to getLawyerList alongside the same serialized text as the
                // body.
                String encrypt = SignUtils.sign(e.toJSONString(), access_token);
                RequestBody req = RequestBody.create(MediaType.parse("application/json"), e.toJSONString());
                LawyerHttp.getInstance().getLawyerList(createLawyerCallback(pageNum), access_token, encrypt, req);
            }
        }, 500);
    }

    /** 创建律师回调*/
    private Observer<LawyerListResponseJson> createLawyerCallback(final int currentPage) {
        return new Observer<LawyerListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(LawyerListResponseJson lawyerListResponseJson) {
                // Both spinners stop before the reply is handled, so they end even when the reply
                // is empty or carries an error code.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.notifyLoadMoreFinished();
                handleLawyerList(lawyerListResponseJson, currentPage);

                // Set after handling and only in onNext, so a failed page leaves currentPage at
                // the last loaded page and the same page can be asked for again.
                GuwenFragment.this.currentPage = currentPage;
            }

            @Override
            public void onError(Throwable e) {
                // On error the list stays as it was and the empty view is not shown.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.notifyLoadMoreFinished();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }
    /** 处理律师列表*/
    private void handleLawyerList(LawyerListResponseJson responseJson, int currentPage) {
        // A reply that comes before the first location fix has set up the list is dropped; that
        // fix loads page 1 itself, for the community chosen by then.
        if (lawyers == null) {
            return;
        }
        // A missing reply or header counts as failure; only page 1 shows the empty view, later
        // pages keep the rows already listed.
        if (responseJson==null||responseJson.head==null) {
            if(currentPage == 1){
                showEmptyView(true);
            }
            return;
        }
        // "GRN00000" is treated as success; page 1 or lower replaces the list, later pages append,
        // so 20 rows from page 1 and 20 from page 2 give 40.
        if ("GRN00000".equals(responseJson.head.errorCode)) {
            if (currentPage <= 1) {
                lawyers.clear();
            }
            lawyers.addAll(responseJson.body.returnInfos);
            adapter.notifyDataSetChanged();
            showEmptyView(false);
        } else {
            if(currentPage == 1){
                showEmptyView(true);
            }
        }
    }

    /** 请求权限*/
    private void requestPermissions() {
        // requestEach emits one Permission per name; location starts in onComplete whether or not
        // any permission was granted, but not when the stream ends in onError.
        new RxPermissions(getActivity())
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_NETWORK_STATE
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                        , Manifest.permission.CHANGE_WIFI_STATE
                        , Manifest.permission.WRITE_SETTINGS
                )
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                                || permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (!permission.granted) {
                                //未打开位置权限
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                        startLocation();
                    }
                });
    }
    /** 获取地理位置*/
    private void startLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(getContext());
        // A null location does nothing; a non-zero error code still calls onLocationResult with
        // "0" and "0", so the list is set up and loaded without a fix.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        location.getLocationType();
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        onLocationResult(String.valueOf(lat), String.valueOf(lng));
                    } else {
                        onLocationResult("0", "0");
                    }
                }
            }
        });
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // A single fix is requested, so setupRecyclerView, reached through onLocationResult, runs
        // once per startLocation call.
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    /** 定位结果返回*/
    private void onLocationResult(String latitude, String longitude) {
        // The coordinates are kept in the fields; then the list is set up and page 1 loaded with
        // the refresh spinner showing.
        this.latitude = latitude;
        this.longitude = longitude;
        setupRecyclerView();
        swipeRefreshLayout.setRefreshing(true);
        loadLawyers(community.returnId, 1);
    }

    /** 列表adapter*/
    public class LawyerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * The same list instance as the fragment's field, so the adapter sees every clear and
         * addAll made there.
         */
        private final List<Lawyer> lawyers;
        private Context context ;

        public LawyerAdapter(Context context, List<Lawyer> lawyers) {
            this.lawyers = lawyers;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLawyerViewHolder(parent, viewType);
        }

        public LawyerViewHolder createLawyerViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a new LawyerItemView made with the activity as context; bindLawyer
            // fills it through its bind method.
            return new LawyerViewHolder(new LawyerItemView(getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLawyer((LawyerViewHolder) holder, position);
        }

        public void bindLawyer(LawyerViewHolder holder, final int position) {
            // position indexes the shared list, which notifyDataSetChanged keeps in step with
            // getItemCount.
            Lawyer lawyer = lawyers.get(position);
            ((LawyerItemView) holder.itemView).bind(lawyer);
        }

        @Override
        public int getItemCount() {
            return lawyers.size();
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            }
        }
        class LawyerViewHolder extends RecyclerView.ViewHolder {
            public LawyerViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 村居选择回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        // Only events whose requestCode is 1, as sent by openCommunitySelect, are handled.
        if (1 == event.community.requestCode) {
            // The whole community is replaced, then page 1 is loaded, and its reply clears the
            // earlier rows.
            community = event.community;
            loadLawyers(community.returnId, 1);
        }
    }

    /** 签到回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserSignEvent event) {
    }
}
