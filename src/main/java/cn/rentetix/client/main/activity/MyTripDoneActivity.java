/*
 * Shows the details of one finished trip, whose number comes from the "Trip_No" intent extra.
 * onCreate binds the views, then asks for a set of runtime permissions. Only when that request
 * completes is the map set up; 400 ms later the refresh spinner turns on and the first detail
 * request starts. requestTripDetail builds an ordered head/body JSON message, signs it with the
 * session token and hands it to LawyerHttp with an observer. A success reply fills the texts, the
 * star row and a single map marker. Pulling the refresh layout repeats the same request, and the
 * activity forwards resume, pause and destroy to the MapView.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.main.view.MarkerView;
import cn.rentetix.client.main.view.TripDoneUnitView;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.GetDoneTripDetailResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

/**
 * 行程已完成详情
 */

public class MyTripDoneActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private MapView mapView;
    private SwipeRefreshLayout refreshLayout;
    private TextView topicText;
    private TextView timeText;
    private TextView timeDetailText;
    private TextView enrollCountText;
    private TextView ratingCountText;
    /**
     * Nine unit views, which initViews also gathers in order into unitViews.
     */
    private TripDoneUnitView unitView1;
    private TripDoneUnitView unitView2;
    private TripDoneUnitView unitView3;
    private TripDoneUnitView unitView4;
    private TripDoneUnitView unitView5;
    private TripDoneUnitView unitView6;
    private TripDoneUnitView unitView7;
    private TripDoneUnitView unitView8;
    private TripDoneUnitView unitView9;
    /**
     * Five star images, left to right, that showRatingStars fills from the trip score.
     */
    private ImageView ratingStar1;
    private ImageView ratingStar2;
    private ImageView ratingStar3;
    private ImageView ratingStar4;
    private ImageView ratingStar5;

    /**
     * Null until initMap runs after the permission request completes; while it is null,
     * addTripMarker does nothing.
     */
    private AMap aMap;
    private String tripNo;
    /**
     * Filled by initViews in the order unitView1 to unitView9.
     */
    private ArrayList<TripDoneUnitView> unitViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_done);

        // A missing or empty extra only shows a toast. The screen still loads, and each request
        // later sends the empty value as tripNo.
        tripNo = getIntent().getStringExtra("Trip_No");
        if (TextUtils.isEmpty(tripNo)) {
            ToastUtils.show(this, "tripNo 为空");
        }

        // Views must be bound before the permission request, because its completion uses mapView
        // and refreshLayout.
        initViews();

        requestPermissionsAndInit(savedInstanceState);
    }

    /**
     * The empty onSubscribe, onNext and onError handlers mean permission results and errors change nothing here. Map
     * setup and the first load run only in onComplete().
     */
    private void requestPermissionsAndInit(final Bundle savedInstanceState) {
        RxPermissions rxPermissions = new RxPermissions(this);

        // requestEach emits one result per listed permission and completes after the last one,
        // whether or not each was granted.
        rxPermissions.requestEach(
                // 存储权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                // 网络状态
                Manifest.permission.ACCESS_NETWORK_STATE,
                // 读取手机状态
                Manifest.permission.READ_PHONE_STATE,
                // 大致位置
                Manifest.permission.ACCESS_COARSE_LOCATION,
                // 精准位置
                Manifest.permission.ACCESS_FINE_LOCATION,
                // 位置信息 提供者
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                // 改变WIFI状态
                Manifest.permission.CHANGE_WIFI_STATE,
                // 修改或删除系统设置
                Manifest.permission.WRITE_SETTINGS

        ).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
                // Map setup waits for completion, so aMap is still null before this point.
                initMap(savedInstanceState);

                // The runnable runs on the main thread 400 ms later. The spinner it turns on is
                // turned off again by the observer's onNext or onError, or by the offline check in
                // requestTripDetail.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);

                        requestTripDetail();
                    }
                }, 400);
            }
        });

    }

    private void initMap(final Bundle savedInstanceState) {
        // Passes the saved state to the MapView; getMap is read only after this call.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // The location refresh interval is 2000 ms.
        myLocationStyle.interval(2000);

        UiSettings mUiSettings = aMap.getUiSettings();
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);// 不显示定位小蓝点
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);

        // The built-in locate button is hidden, so the map offers no control to jump to the user's
        // own position.
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setCompassEnabled(true);// 显示指南针
        mUiSettings.setZoomControlsEnabled(true);// 显示缩放按钮
        mUiSettings.setScaleControlsEnabled(true);// 显示比例尺

    }

    /**
     * Centers the camera on the given point and shows it as the only marker, drawn from a
     * MarkerView that holds showText.
     */
    private void addTripMarker(double latitude, double longitude, String showText) {
        LatLng tripLatLng = new LatLng(latitude, longitude);

        if (aMap != null) {
            // 地图缩放级别 14
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(tripLatLng, 14.0F);
            aMap.moveCamera(update);

            MarkerOptions markerOptions = new MarkerOptions();
            MarkerView markerView = new MarkerView(this);
            markerView.setTextView(showText);
            markerOptions.title("行程坐标").position(tripLatLng).icon(BitmapDescriptorFactory.fromView(markerView));

            // clear() removes every earlier marker, so repeated refreshes leave one marker rather
            // than a stack.
            aMap.clear();
            aMap.addMarker(markerOptions);
        }
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map_view);
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        topicText = (TextView) findViewById(R.id.text_view_topic);
        timeText = (TextView) findViewById(R.id.text_view_time);
        timeDetailText = (TextView) findViewById(R.id.text_view_time_detail);
        enrollCountText = (TextView) findViewById(R.id.text_view_baoming);
        ratingCountText = (TextView) findViewById(R.id.text_view_rating_people);
        unitView1 = (TripDoneUnitView) findViewById(R.id.unit_view_1);
        unitView2 = (TripDoneUnitView) findViewById(R.id.unit_view_2);
        unitView3 = (TripDoneUnitView) findViewById(R.id.unit_view_3);
        unitView4 = (TripDoneUnitView) findViewById(R.id.unit_view_4);
        unitView5 = (TripDoneUnitView) findViewById(R.id.unit_view_5);
        unitView6 = (TripDoneUnitView) findViewById(R.id.unit_view_6);
        unitView7 = (TripDoneUnitView) findViewById(R.id.unit_view_7);
        unitView8 = (TripDoneUnitView) findViewById(R.id.unit_view_8);
        unitView9 = (TripDoneUnitView) findViewById(R.id.unit_view_9);
        ratingStar1 = (ImageView) findViewById(R.id.image_view_rating_1);
        ratingStar2 = (ImageView) findViewById(R.id.image_view_rating_2);
        ratingStar3 = (ImageView) findViewById(R.id.image_view_rating_3);
        ratingStar4 = (ImageView) findViewById(R.id.image_view_rating_4);
        ratingStar5 = (ImageView) findViewById(R.id.image_view_rating_5);

        unitViews.add(unitView1);
        unitViews.add(unitView2);
        unitViews.add(unitView3);
        unitViews.add(unitView4);
        unitViews.add(unitView5);
        unitViews.add(unitView6);
        unitViews.add(unitView7);
        unitViews.add(unitView8);
        unitViews.add(unitView9);

        // Only the back action does anything; it closes the screen.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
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

        topBar.setCenterText("行程详情");
        topBar.setRightVisible(false);
        topBar.setBackVisible(true);

        // A pull can start a request even before the permission flow completes. If the map is not
        // set up yet, the marker step is skipped.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTripDetail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 行程详细
     */
    private void requestTripDetail() {

        // When offline, the spinner is turned off here and the method returns, because no observer
        // callback will run to clear it.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(this, "请连接网络");
            return;
        }

        // 当前日期
        String busDate = DateUtils.getCurrentDate();
        // 设备号
        String deviceId = DeviceUtils.getDeviceId(this);
        // 当前时间
        String busTime = DateUtils.getCurrentTime();

        // The token from the session serves both as the signing argument and as the userId passed
        // to getDoneTripDetail.
        UserSession userSession = UserSession.getInstance();
        String userId = userSession.getToken(this);

        // JSONObject(true) keeps insertion order, so both toJSONString calls below produce the
        // same text: head before body, with the head keys in the order they are put.
        JSONObject object = new JSONObject(true);
        JSONObject objectHead = new JSONObject(true);
        JSONObject objectBody = new JSONObject(true);

        objectHead.put("busDate", busDate);
        objectHead.put("tranCode", "MGN0411");
        objectHead.put("deviceId", deviceId);
        objectHead.put("appVersion", "1.0");
        objectHead.put("busTime", busTime);

        objectBody.put("tripNo", tripNo);

        object.put("head", objectHead);
        object.put("body", objectBody);

        String jsonData = object.toJSONString();

        // 签名
        String postJson = SignUtils.sign(object.toJSONString(), userId);

        // 将请求的数据 转换成 json 格式数据
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonData);

        // The reply arrives later in the observer from createTripDetailCallback; this method
        // returns at once.
        LawyerHttp.getInstance().getDoneTripDetail(createTripDetailCallback(), userId, postJson, requestBody);


    }

    private Observer<GetDoneTripDetailResponseJson> createTripDetailCallback() {
        return new Observer<GetDoneTripDetailResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(GetDoneTripDetailResponseJson getDoneTripDetailResponseJson) {
                // The spinner stops before the outcome check, so it is cleared on both success and
                // failure.
                refreshLayout.setRefreshing(false);
                // Success needs a non-null reply, a non-null head and an errorCode of exactly
                // "GRN00000". Anything else, including a null errorCode, shows the failure toast.
                if (getDoneTripDetailResponseJson != null && getDoneTripDetailResponseJson.head != null
                        && "GRN00000".equals(getDoneTripDetailResponseJson.head.errorCode)) {
                    showTripDetail(getDoneTripDetailResponseJson);
                } else {
                    ToastUtils.show(MyTripDoneActivity.this, "行程详情获取失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors also stop the spinner, so a failed call does not leave it running.
                ToastUtils.show(getApplicationContext(), "行程获取失败");
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Fills the screen from the reply body. A null body leaves every view unchanged.
     */
    private void showTripDetail(GetDoneTripDetailResponseJson json) {
        if (json != null && json.body != null) {
            topicText.setText(json.body.tripName);
            timeText.setText(DateUtils.getRelativeDay(json.body.tripDate, json.body.tripTime));
            timeDetailText.setText(formatTripTime(json.body.tripDate, json.body.tripTime));
            // Both counts are fixed texts and are not read from the reply.
            enrollCountText.setText("报名人数未知");
            ratingCountText.setText("评价人数未知");
            showRatingStars(json.body.tripScore);

            showTripBody(json.body);

            // The marker is placed only when both coordinate strings are non-empty.
            if (!TextUtils.isEmpty(json.body.tripLatitude) && !TextUtils.isEmpty(json.body.tripLongitude)) {
                // 显示坐标
                try {
                    // If Double.valueOf cannot parse a coordinate, the catch drops the exception:
                    // the texts stay filled and no marker is drawn. Example: latitude "31.2",
                    // longitude "121.5", area "A" and door "3" give a marker at (31.2, 121.5)
                    // labeled "A 3".
                    addTripMarker(
                            Double.valueOf(json.body.tripLatitude),
                            Double.valueOf(json.body.tripLongitude),
                            json.body.tripArea + " " + json.body.tripDoor
                    );
                } catch (Exception e) {

                }
            }

        }
    }

    private void showTripBody(final GetDoneTripDetailResponseJson.Body body) {

    }

    private String formatTripTime(String tripDate, String tripTime) {
        // Joins the separate date and time strings through DateUtils.parseDateTime, then prints
        // them with the pattern yyyy-MM-dd HH:mm.
        return DateUtils.formatDate(DateUtils.parseDateTime(tripDate, tripTime), "yyyy-MM-dd HH:mm");
    }

    private void showRatingStars(String ratingStars) {
        // An empty or null score returns before parsing and leaves the stars as they were.
        if (TextUtils.isEmpty(ratingStars)) {
            return;
        }

        // Text that is not a number makes Float.valueOf throw NumberFormatException, and nothing
        // here catches it.
        float ratingFloat = Float.valueOf(ratingStars);
        // The score is multiplied by 10 and truncated. "3.5" gives 35, so stars 1 to 3 get the
        // full drawable, star 4 the empty drawable and star 5 none. Only multiples of 5 from 0 to
        // 50 match a case, so "3.7" gives 37 and changes nothing.
        switch ((int) (ratingFloat * 10)) {
            case 0:
                // 0
                ratingStar1.setImageDrawable(null);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 5:
                // .5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 10:
                // 1
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 15:
                // 1.5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 20:
                // 2
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 25:
                // 2.5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 30:
                // 3
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 35:
                // 3.5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar5.setImageDrawable(null);
                break;
            case 40:
                // 4
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageDrawable(null);
                break;
            case 45:
                // 4.5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageResource(R.drawable.icon_rating_star_empty);
                break;
            case 50:
                // 5
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageResource(R.drawable.icon_rating_star_full);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each activity lifecycle call forwarded to it, here and in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the map's location updates with the screen.
        mapView.onDestroy();
    }
}
