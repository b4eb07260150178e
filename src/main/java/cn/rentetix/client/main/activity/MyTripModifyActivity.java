/*
 * Opens the edit screen for an existing trip, whose number comes from the "Trip_No" intent extra.
 * Nothing happens until a runnable posted 400 ms after onCreate. It first adds a
 * PublishTripFragment, set to mode 1 and given the trip number, into content_frame, then runs
 * requestTripModify. That method checks the network and builds the same ordered head/body message
 * as the finished-trip screen, with tranCode "LAW0281", along with a signed copy and a JSON
 * request body.
 */
package cn.rentetix.client.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.main.fragment.PublishTripFragment;

import com.alibaba.fastjson.JSONObject;

/**
 * 修改行程详情
 */

public class MyTripModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private, and null until the delayed runnable creates it.
     */
    PublishTripFragment tripFragment;
    private String tripNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_modify);

        tripNo = getIntent().getStringExtra("Trip_No");
        // An empty extra only shows a toast; the fragment still receives the empty trip number.
        if (TextUtils.isEmpty(tripNo)) {
            ToastUtils.show(this, "tripNo 为空");
        }

        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment is added before the request is built, and both run on the main
                // thread.
                addTripFragment();

                requestTripModify();
            }
        }, 400);


    }

    private void addTripFragment() {
        tripFragment = new PublishTripFragment();
        // Mode and trip number are set before the fragment is added, so they are in place when it
        // attaches.
        tripFragment.setMode(1);
        tripFragment.setTripNo(tripNo);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, tripFragment, "modify_trip");
        // Allowing state loss lets the delayed transaction commit even if the activity has already
        // saved its state by then.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 修改行程
     */
    private void requestTripModify() {

        // When offline, it shows a toast and builds nothing.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.show(this, "请连接网络");
            return;
        }

        // 当前日期
        String busDate = DateUtils.getCurrentDate();
        // 设备号
        String deviceId = DeviceUtils.getDeviceId(this);
        // 当前时间
        String busTime = DateUtils.getCurrentTime();

        UserSession userSession = UserSession.getInstance();
        String userId = userSession.getToken(this);

        // Insertion order is kept, so the signed text and the body text are identical.
        JSONObject object = new JSONObject(true);
        JSONObject objectHead = new JSONObject(true);
        JSONObject objectBody = new JSONObject(true);

        objectHead.put("busDate", busDate);
        objectHead.put("tranCode", "LAW0281");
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


    }

}
