/*
 * Shows a list of communities fetched from the server and closes itself once a
 * CommunitySelectedEvent is posted. onCreate finds the views, builds the adapter over
 * communityList and then sends a signed request. A response whose head code is "GRN00000" replaces
 * the list contents and refreshes the adapter. The activity stays registered on the default
 * EventBus from onCreate to onDestroy so that the selection event can reach it.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.rentetix.client.R;
import cn.rentetix.client.account.adapter.CommunityListAdapter;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.CommunityListResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OocSelectActivity extends BaseActivity {
    private CommonTopBarView topBar;
    private RecyclerView recyclerView;
    private CommunityListAdapter adapter;
    private ArrayList<Community> communityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ooc_select);
        // initTopBar must run first, because it also looks up recyclerView, which initRecyclerView
        // uses straight away.
        initTopBar();
        initRecyclerView();
        // Paired with the unregister call in onDestroy, so the bus drops this activity when it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the communityList object; later updates clear and refill that
        // same object instead of assigning a new list.
        adapter = new CommunityListAdapter(this, communityList);
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter exists, since showCommunities calls
        // notifyDataSetChanged on it.
        loadCommunities();
    }

    private void initTopBar() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                OocSelectActivity.this.finish();
                ActivityUtils.onFinishActivity(OocSelectActivity.this);
            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightIconClicked() {

            }
        });
        topBar.setCenterText("地址");
        topBar.setBackVisible(false);
        // Looked up here rather than in initRecyclerView, which depends on this lookup having
        // already run.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void clearCommunities() {
        if (communityList == null) {
            communityList = new ArrayList<>();
        }
        communityList.clear();
        adapter.notifyDataSetChanged();
    }

    private void showCommunities(ArrayList<Community> communities) {
        // Null or empty data empties the shown list rather than leaving old entries on screen.
        if (communities == null || communities.size() == 0) {
            clearCommunities();
            return;
        }
        if (communityList == null) {
            communityList = new ArrayList<>();
        }
        // Cleared and refilled in place, so the list object handed to the adapter is the one that
        // changes.
        communityList.clear();
        communityList.addAll(communities);
        adapter.notifyDataSetChanged();
    }

    private Observer<CommunityListResponseJson> createCommunityCallback() {
        return new Observer<CommunityListResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CommunityListResponseJson communityListResponseJson) {
                handleResponse(communityListResponseJson);
            }

            void handleResponse(CommunityListResponseJson responseJson) {
                // Only head code "GRN00000" counts as success; a null response, a null head or any
                // other code leaves the current list as it is.
                if (responseJson != null && responseJson.head != null
                        && "GRN00000".equals(responseJson.head.errorCode)) {
                    showCommunities(responseJson.body.returnListInfos);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void loadCommunities() {
        // When offline, a toast is shown and no request is made; nothing else in this class calls
        // loadCommunities again.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "请连接网络");
            return;
        }

        // The true flag makes fastjson keep the keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("queryType", "05");
        params.put("queryId", "0");
        params.put("userId", UserSession.getInstance().getUserId(this));

        // The object returned by RequestSigner.sign for "SYS0180" replaces params and is what gets
        // sent.
        params = RequestSigner.sign(this, "SYS0180", params);
        String token = UserSession.getInstance().getToken(this);
        LawyerHttp.getInstance().getCommunityList(createCommunityCallback(), token, params);
    }

    /**
     * Delivered on the main thread; any CommunitySelectedEvent closes this screen, whatever
     * community it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        finish();
    }
}
