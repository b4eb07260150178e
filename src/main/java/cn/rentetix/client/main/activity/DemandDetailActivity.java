/*
 * Shows one demand's details and lets the user mark it finished. onCreate finds the views and
 * requests the detail using the DEMAND_ID intent extra. A success response is kept in demandDetail
 * and rendered, and its demStt becomes the state field. That state picks the button label, the
 * timeline rows and what a button click does. For states "2", "1" and "3", a click asks for
 * confirmation and sends a change to state "0", built from the stored detail; on success the
 * detail is reloaded and DemandStateModifiedEvent is posted.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DemandTypeUtil;
import cn.rentetix.client.common.DialogUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.DemandStateModifiedEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.DemandDetailResponseJson;
import cn.rentetix.client.net.json.ModifyDemandStateResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.greenrobot.eventbus.EventBus;

/**
 * 需求详情页面
 */
public class DemandDetailActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;

    private TextView titleView;
    private TextView typeView;
    private TextView publishTimeView;
    private TextView descriptionView;
    private TextView lawyerKnownTimeView;
    private TextView lawyerConfirmTimeView;
    private TextView userConfirmTimeView;

    private TextView actionButton;

    private View lawyerKnownLine;
    private View lawyerConfirmLine;
    private View userConfirmLine;

    private String demandId;
    /**
     * Placeholder until a detail arrives; "-1" matches none of the handled states, so a click
     * before then takes the finish branch in onClick.
     */
    private String state = "-1";
    /**
     * The last successful detail response; updateDemandState reads the date, time and lawId from
     * it.
     */
    private DemandDetailResponseJson demandDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        // Views must be bound before loading, because the response callback writes into them.
        initViews();
        loadDemandDetail();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                DemandDetailActivity.this.finish();
                ActivityUtils.onFinishActivity(DemandDetailActivity.this);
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
        topBar.setCenterText("需求详情");
        topBar.setBackVisible(false);
        titleView = (TextView) findViewById(R.id.text_view_title);
        typeView = (TextView) findViewById(R.id.text_view_type);
        publishTimeView = (TextView) findViewById(R.id.text_view_publish_time);
        descriptionView = (TextView) findViewById(R.id.text_view_description);
        lawyerKnownTimeView = (TextView) findViewById(R.id.text_view_lawyer_known_time);
        lawyerConfirmTimeView = (TextView) findViewById(R.id.text_view_lawyer_confirm_time);
        userConfirmTimeView = (TextView) findViewById(R.id.text_view_user_confirm_time);
        actionButton = (TextView) findViewById(R.id.text_view_button);
        lawyerKnownLine = findViewById(R.id.line_lawyer_known_time);
        lawyerConfirmLine = findViewById(R.id.line_lawyer_confirm_time);
        userConfirmLine = findViewById(R.id.line_user_confirm_time);
        actionButton.setOnClickListener(this);
    }

    /**
     * 加载需求详情
     */
    private void loadDemandDetail() {
        // Read before the network check, so demandId is set even when offline; each refresh reads
        // the same extra again.
        demandId = getIntent().getStringExtra("DEMAND_ID");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请先连接网络");
            return;
        }

        // The true flag makes fastjson keep the keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("demId", demandId);

        // The object returned by RequestSigner.sign for "USR0253" replaces params and is what gets
        // sent.
        params = RequestSigner.sign(this, "USR0253", params);
        String token = UserSession.getInstance().getToken(this);
        LawyerHttp.getInstance().getDemandDetail(createDetailCallback(),
                token, params);
    }

    private Observer<DemandDetailResponseJson> createDetailCallback() {
        return new Observer<DemandDetailResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DemandDetailResponseJson demandDetailResponseJson) {
                handleDetail(demandDetailResponseJson);
            }

            void handleDetail(DemandDetailResponseJson responseJson) {
                // Only head code "GRN00000" counts as success; a null response, a null head or any
                // other code shows the failure toast and leaves the views unchanged.
                if (responseJson != null && responseJson.head != null
                        && "GRN00000".equals(responseJson.head.errorCode)) {
                    // Stored before rendering, so a later state change has the date, time and
                    // lawId it needs.
                    demandDetail = responseJson;
                    showDemandDetail(responseJson);
                } else {
                    ToastUtils.show(DemandDetailActivity.this, "需求详情获取失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors from the request end with the same toast as a rejected response.
                ThrowableExtension.printStackTrace(e);
                ToastUtils.show(DemandDetailActivity.this, "需求详情获取失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void showDemandDetail(DemandDetailResponseJson responseJson) {
        titleView.setText(responseJson.body.demName);
        typeView.setText(DemandTypeUtil.getType(responseJson.body.demType, responseJson.body.demDetailType));
        publishTimeView.setText(formatDateTime(responseJson.body.demDate, responseJson.body.demTime));
        descriptionView.setText(responseJson.body.demDesc);
        // Kept for onClick, which uses this value to choose between confirming and finishing.
        state = responseJson.body.demStt;

        // The four checks are mutually exclusive; a state outside "0" to "3" leaves the button
        // text and visibility as they were.
        if ("2".equals(state)) {
            actionButton.setText("等待律师接受需求");
            actionButton.setVisibility(View.VISIBLE);
        }

        if ("1".equals(state)) {
            actionButton.setText("律师已接受此需求");
            actionButton.setVisibility(View.VISIBLE);
        }

        if ("3".equals(state)) {
            actionButton.setText("确认解决");
            actionButton.setVisibility(View.VISIBLE);
        }

        if ("0".equals(state)) {
            actionButton.setText("此需求已完成");
            actionButton.setVisibility(View.VISIBLE);
        }

        // Timeline lines per state: 2 shows none. 1 shows the accept line. 3 shows accept and the
        // lawyer's confirm. 0 shows all three lines.
        if ("2".equals(responseJson.body.demStt)) {
            lawyerKnownLine.setVisibility(View.GONE);
        } else {
            // Time text is set only when its row is shown, so a hidden row keeps whatever text it
            // had before.
            lawyerKnownTimeView.setText(formatDateTime(responseJson.body.acptDate, responseJson.body.acptTime));
            lawyerKnownLine.setVisibility(View.VISIBLE);
        }

        // A state outside the four, say "5", fails every equality check here: the accept and
        // lawyer-confirm rows are shown and the user-confirm row stays hidden.
        if ("2".equals(responseJson.body.demStt) || "1".equals(responseJson.body.demStt)) {
            lawyerConfirmLine.setVisibility(View.GONE);
        } else {
            lawyerConfirmTimeView.setText(formatDateTime(responseJson.body.rveDate, responseJson.body.rveTime));
            lawyerConfirmLine.setVisibility(View.VISIBLE);
        }

        if ("0".equals(responseJson.body.demStt)) {
            userConfirmLine.setVisibility(View.VISIBLE);
            userConfirmTimeView.setText(formatDateTime(responseJson.body.cofmDate, responseJson.body.cofmTime));
        } else {
            userConfirmLine.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the date and time with a space; when both fail to parse, the result is a single space.
     */
    private String formatDateTime(String date, String time) {
        return formatDate(date) + " " + formatTime(time);
    }

    /**
     * 将 yyyyMMdd 格式的日期转为“x年x月x日”，格式不符时返回空字符串
     */
    private String formatDate(String date) {
        String result = "";

        // Only the length is checked, not whether the characters are digits; anything other than
        // exactly 8 characters gives an empty string.
        if (!TextUtils.isEmpty(date) && date.length() == 8) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            // Drops one leading zero: month "03" becomes "3", "10" stays as it is, and "00"
            // becomes "0".
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            String day = date.substring(6, 8);
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            result = year + "年" + month + "月" + day + "日";
        }

        return result;
    }

    /**
     * 将 HHmmss 格式的时间转为“x时x分”，格式不符时返回空字符串
     */
    private String formatTime(String time) {
        String result = "";
        // Exactly 6 characters are required; the last two, the seconds, are never shown. For
        // example, "093007" yields "9时30分".
        if (!TextUtils.isEmpty(time) && time.length() == 6) {
            String hour = time.substring(0, 2);
            if (hour.startsWith("0")) {
                hour = hour.substring(1, 2);
            }
            String minute = time.substring(2, 4);
            if (minute.startsWith("0")) {
                minute = minute.substring(1, 2);
            }
            result = hour + "时" + minute + "分";
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_button:
                // States "2", "1" and "3" ask for confirmation; "0", "-1" or any other value just
                // closes the screen.
                if ("2".equals(state) || "1".equals(state) || "3".equals(state)) {
                    DialogUtils.showConfirm(this, "提醒", "是否要完成此需求？", "是", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked when the user confirms, since the network may have dropped
                            // while the dialog was open.
                            if (!NetworkUtils.isNetworkAvailable(DemandDetailActivity.this)) {
                                ToastUtils.show(DemandDetailActivity.this, "请连接网络");
                                return;
                            }
                            // Sending "0" requests the same state whose detail shows the
                            // user-confirm row and the completed label.
                            updateDemandState("0");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The parameter hides the state field, which is left alone here; the field changes only when
     * the reloaded detail is shown.
     */
    private void updateDemandState(String state) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请先连接网络");
            return;
        }

        JSONObject params = new JSONObject(true);
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("demId", demandId);
        // state becomes "1", "2" or "3" only in showDemandDetail, which runs right after
        // demandDetail is set, so demandDetail is non-null on this path.
        params.put("demDate", demandDetail.body.demDate);
        params.put("demTime", demandDetail.body.demTime);
        params.put("demStt", state);
        params.put("lawId", demandDetail.body.lawId);

        // Signed with "USR0251" and sent with the session token.
        params = RequestSigner.sign(this, "USR0251", params);
        String token = UserSession.getInstance().getToken(this);
        LawyerHttp.getInstance().modifyDemandState(createModifyCallback(),
                token, params);
    }

    private Observer<ModifyDemandStateResponseJson> createModifyCallback() {
        return new Observer<ModifyDemandStateResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ModifyDemandStateResponseJson modifyDemandStateResponseJson) {
                handleModify(modifyDemandStateResponseJson);
            }

            void handleModify(ModifyDemandStateResponseJson responseJson) {
                if (responseJson != null && responseJson.head != null
                        && "GRN00000".equals(responseJson.head.errorCode)) {
                    // On success the detail is reloaded, which updates the state, button and
                    // timeline, and the event is then posted for other subscribers; on failure
                    // nothing changes.
                    ToastUtils.show(DemandDetailActivity.this, "需求状态更新成功");
                    refresh();
                    EventBus.getDefault().post(new DemandStateModifiedEvent());
                } else {
                    ToastUtils.show(DemandDetailActivity.this, "需求状态更新失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                ToastUtils.show(DemandDetailActivity.this, "需求状态更新失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Re-runs the whole load, including the network check and the DEMAND_ID lookup from the same
     * intent.
     */
    private void refresh() {
        loadDemandDetail();
    }
}
