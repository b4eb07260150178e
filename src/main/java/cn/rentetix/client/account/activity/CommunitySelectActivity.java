/*
 * Shows a list of communities and lets the user drill down through them level by level or search
 * them by text. Both paths build the same signed JSON request and fill the shared communities list
 * through showCommunities, which the adapter renders. Adapter taps come back as EventBus events: a
 * next-level event starts a deeper load, and a selected event closes the screen. initViews must
 * run before initData, because initData uses recyclerView, which initViews assigns. Whichever
 * response arrives last decides what the list shows.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.account.adapter.CommunityListAdapter;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.CommunityNextLevelEvent;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.CommunityListResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunitySelectActivity extends BaseActivity {

    private CommonTopBarView topBar;

    private InputEditTextView searchInput;

    private RecyclerView recyclerView;

    private CommunityListAdapter adapter;

    /**
     * The same list instance is passed to the adapter and is never reassigned, only cleared and
     * refilled, so the adapter always sees the current contents.
     */
    private ArrayList<Community> communities = new ArrayList<>();

    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_select);
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Defaults to 0 when the intent has no such extra; it is copied into every Community
        // returned by either callback.
        requestCode = getIntent().getIntExtra("Request_Code", 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommunityListAdapter(this, communities);
        recyclerView.setAdapter(adapter);

        // The first load uses queryType "01" with queryId "01". Items from it come back stamped
        // "01", and that stamp is what the next-level handler checks.
        loadCommunities("01", "01");
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                // finish() is called before ActivityUtils.closeActivity on this same instance.
                ActivityUtils.closeActivity(CommunitySelectActivity.this);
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
        topBar.setCenterText("地址");
        topBar.setRightVisible(false);

        searchInput = (InputEditTextView) findViewById(R.id.input_search);
        searchInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editText) {
                // Blank or whitespace-only text clears the list instead of searching. Other text
                // is sent untrimmed, so " abc" is searched as " abc".
                if (TextUtils.isEmpty(editText.toString().trim())) {
                    clearCommunities();
                }else {
                    searchCommunities(editText.toString());
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    }

    private void clearCommunities() {
        communities.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * queryId is captured but not used inside this observer.
     */
    private Observer<CommunityListResponseJson> createCommunityCallback(final String queryId) {
        return new Observer<CommunityListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CommunityListResponseJson response) {
                // A missing response or head, a non-"GRN00000" code, or an error (onError) all leave the
                // current list unchanged.
                if (response == null || response.head == null) {
                    return;
                }

                if ("GRN00000".equals(response.head.errorCode)) {
                    if (response.body.returnListInfos != null) {
                        for (Community community : response.body.returnListInfos) {
                            // Search results are stamped "04" to match the request's queryType,
                            // and unlike next-level results they get no queryId. The next-level
                            // handler reacts only to "01" and "02", so tapping a search result
                            // never triggers a deeper load.
                            community.queryType = "04";
                            community.requestCode = requestCode;
                        }
                    }
                    showCommunities(response.body.returnListInfos);
                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };
    }

    private void showCommunities(ArrayList<Community> list) {
        // A null or empty result clears the display rather than leaving the previous list on
        // screen.
        if (list == null || list.size() == 0) {
            clearCommunities();
            return;
        }

        communities.clear();
        communities.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void searchCommunities(String queryId) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // When offline the search shows a toast, whereas loadCommunities does nothing at all
            // when offline.
            ToastUtils.showToast(this, "请连接网络");
        }else {
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String busTime = DateUtils.getCurrentTime();
            String token = UserSession.getInstance().getToken(this);
            // The true flag makes fastjson keep insertion order. The string that is signed and the
            // string that is sent are both serialized from the same unchanged root, so they match
            // exactly.
            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", "SYS0180");
            head.put("deviceId", deviceId);
            head.put("appVersion", "1.0");
            head.put("busTime", busTime);

            body.put("queryType", "04");
            body.put("queryId", queryId);
            body.put("userId", UserSession.getInstance().getUserId(this));

            root.put("head", head);
            root.put("body", body);

            // The signature is computed over the exact JSON text together with the session token;
            // both travel with the request.
            String sign = SignUtils.sign(root.toJSONString(), token);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            LawyerHttp.getInstance().getCommunityList(createCommunityCallback(queryId), token, sign, body2);
        }

    }

    /**
     * A final selection made in the list ends this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityNextLevelEvent event) {
        // Traced: items from the initial load carry "01", so tapping one loads "02" with its
        // returnId. Those items carry "02" and load "03". Items stamped "03" or "04" match neither
        // branch and are ignored.
        if ("01".equals(event.community.queryType)) {
            loadCommunities("02", event.community.returnId);
        }else if ("02".equals(event.community.queryType)) {
            loadCommunities("03", event.community.returnId);
        }
    }

    /**
     * Builds the same head and signature as searchCommunities, but takes the level and parent id
     * as parameters. It fails silently when there is no network.
     */
    private void loadCommunities(String queryType, String queryId) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String busTime = DateUtils.getCurrentTime();
            String token = UserSession.getInstance().getToken(this);
            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", "SYS0180");
            head.put("deviceId", deviceId);
            head.put("appVersion", "1.0");
            head.put("busTime", busTime);

            body.put("queryType", queryType);
            body.put("queryId", queryId);
            body.put("userId", UserSession.getInstance().getUserId(this));

            root.put("head", head);
            root.put("body", body);

            String sign = SignUtils.sign(root.toJSONString(), token);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            LawyerHttp.getInstance().getCommunityList(createNextLevelCallback(queryType, queryId), token,
                    sign, body2);
        }
    }

    /**
     * Each returned item is stamped with the queryType and queryId of the request that produced
     * it. This records the level and the parent it belongs to, and that level drives the next step
     * in onEventMainThread.
     */
    private Observer<CommunityListResponseJson> createNextLevelCallback(final String queryType, final String queryId) {
        return new Observer<CommunityListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CommunityListResponseJson response) {
                if (response == null || response.head == null) {
                    return;
                }

                if ("GRN00000".equals(response.head.errorCode)) {
                    if (response.body.returnListInfos != null) {
                        for (Community community : response.body.returnListInfos) {
                            community.queryType = queryType;
                            community.queryId = queryId;
                            community.requestCode = requestCode;
                        }
                    }
                    showCommunities(response.body.returnListInfos);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };
    }

}
