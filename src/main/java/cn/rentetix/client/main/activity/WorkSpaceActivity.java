/*
 * Runs the workspace screen for one trip, whose id and date come from the launching intent. The
 * screen shows a lecture tile, two category tiles and five count tiles, each opening its own
 * dialog. Dialogs answer through EventBus events handled on the main thread. Each handler acts
 * only while its dialog is still showing, dismisses it, and builds a head/body JSON request,
 * signed with the session token, that LawyerHttp sends. The Observer for the reply updates the
 * shared counters, done flags, lecture status and tile text only when errorCode is GRN00000.
 * Ending the trip posts an EndTripEvent, which this activity also receives and answers by
 * finishing.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.DaixiewenshuEvent;
import cn.rentetix.client.event.EndTripEvent;
import cn.rentetix.client.event.FafangziliaoEvent;
import cn.rentetix.client.event.FalvyuanzhuEvent;
import cn.rentetix.client.event.FazhiSetEvent;
import cn.rentetix.client.event.GuganEvent;
import cn.rentetix.client.event.SelectEvent;
import cn.rentetix.client.event.WanshancunjuEvent;
import cn.rentetix.client.main.dialog.BeginEndDialog;
import cn.rentetix.client.main.dialog.CountInputDialog;
import cn.rentetix.client.main.dialog.DraftCountDialog;
import cn.rentetix.client.main.dialog.GuganDialog;
import cn.rentetix.client.main.dialog.LawyerCountDialog;
import cn.rentetix.client.main.dialog.SelectDialog;
import cn.rentetix.client.main.dialog.WanshancunjuDialog;
import cn.rentetix.client.main.view.WorkSpaceUnitView;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.TripChangeStatusResponseJson;
import cn.rentetix.client.net.json.TripFazhijiangzuoFinishResponseJson;
import cn.rentetix.client.net.json.TripWorkspaceRecordResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers with EventBus for the whole span between onCreate and onDestroy, so dialog replies
 * reach the onEventMainThread overloads, which are told apart by event class.
 */
public class WorkSpaceActivity extends BaseActivity implements View.OnClickListener {

    // topbar
    private CommonTopBarView topBar;

    // 工作项
    private WorkSpaceUnitView fazhiLectureView;
    /**
     * Each dialog is kept in a field so the matching event handler can test isShowing and dismiss
     * that same instance; a new instance replaces it on every tile click.
     */
    DraftCountDialog ghostwritingDialog;
    /**
     * Each done flag stays false until the first successful sign-in of its item and is never
     * reset. It decides the toast text, whether the dialog can be cancelled, and the recordType
     * sent.
     */
    boolean ghostwritingDone = false;
    private WorkSpaceUnitView ghostwritingView;
    GuganDialog trainingDialog;
    boolean trainingDone = false;
    private WorkSpaceUnitView trainingView;
    /**
     * Shared by the consult and mediation dialogs, so only one of the two can be the target of a
     * SelectEvent at a time.
     */
    SelectDialog consultDialog;
    private WorkSpaceUnitView lawConsultView;
    CountInputDialog distributionDialog;
    boolean distributionDone = false;
    private WorkSpaceUnitView distributionView;
    LawyerCountDialog legalSupportDialog;
    boolean legalSupportDone = false;
    private WorkSpaceUnitView legalSupportView;
    private WorkSpaceUnitView mediationView;
    WanshancunjuDialog villageRuleDialog;
    boolean villageRuleDone = false;
    private WorkSpaceUnitView villageRuleView;
    /**
     * Sent as tripNo in every request; null when the intent has no "Trip_Id" extra.
     */
    private String tripId;
    /**
     * Sent as tripDate by the three LAW0221/LAW0222 builders; endTrip does not use it.
     */
    private String tripDate;

    // 培训骨干
    int trainingCount = 0;

    // 发放资料
    int distributionCount = 0;

    // 法律援助
    int legalSupportCount = 0;

    // 代写文书
    int ghostwritingCount = 0;

    // 完善村居规章制度
    int villageRuleCount = 0;

    // 咨询类别
    ArrayList<String> consultCategories = new ArrayList<String>();

    // 咨询子类别
    ArrayList<ArrayList<String>> consultItems = new ArrayList<ArrayList<String>>();
    /**
     * Shares the activity's onClick with the eight tiles, where it is told apart by its view id.
     */
    private TextView endTripButton;
    /**
     * Rebuilt on each lecture tile click with the current status, so the dialog opens at the stage
     * the lecture has reached.
     */
    BeginEndDialog fazhiDialog;

    // 法制讲座状态
    int status = 0;

    /**
     * Views must exist before initData writes tile text into them, and both must be ready before
     * registration, since handlers touch dialogs and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space);
        initViews();
        initData();
        // Paired with unregister in onDestroy; registering twice would throw in EventBus, and
        // onCreate runs once per instance.
        EventBus.getDefault().register(this);
    }

    /**
     * Called right after initViews. It writes the starting text of every tile and then captures
     * the trip identifiers that later requests read.
     */
    private void initData() {
        // status is still 0 here, so the argument is ignored and the lecture tile shows its start
        // hint.
        updateFazhiText(0);
        lawConsultView.setTextViewNumber("0人次");
        mediationView.setTextViewNumber("0次");
        trainingView.setTextViewNumber("0人");
        distributionView.setTextViewNumber("0份");
        legalSupportView.setTextViewNumber("0次");
        ghostwritingView.setTextViewNumber("0次");
        villageRuleView.setTextViewNumber("0个");
        // getStringExtra gives null for a missing extra; nothing here checks for it.
        tripId = getIntent().getStringExtra("Trip_Id");
        tripDate = getIntent().getStringExtra("Trip_Date");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up every view from the inflated layout, so it must run after setContentView.
     */
    private void initViews() {
        // topbar
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        // Only the back action does anything (it finishes the activity); the right, left and
        // center callbacks are empty even though the right item is made visible.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        topBar.setCenterText("签到");
        topBar.setRightVisible(true);
        topBar.setBackVisible(true);

        // 工作项
        fazhiLectureView = (WorkSpaceUnitView) findViewById(R.id.unit_view_fazhijiangzuo);
        lawConsultView = (WorkSpaceUnitView) findViewById(R.id.unit_view_falvzixun);
        mediationView = (WorkSpaceUnitView) findViewById(R.id.unit_view_tiaojiejiufen);
        trainingView = (WorkSpaceUnitView) findViewById(R.id.unit_view_peixungugan);
        distributionView = (WorkSpaceUnitView) findViewById(R.id.unit_view_fafangziliao);
        legalSupportView = (WorkSpaceUnitView) findViewById(R.id.unit_view_falvyuanzhu);
        ghostwritingView = (WorkSpaceUnitView) findViewById(R.id.unit_view_daixiewenzhu);
        villageRuleView = (WorkSpaceUnitView) findViewById(R.id.unit_view_wanshancunjuzhidu);
        endTripButton = (TextView) findViewById(R.id.text_view_end_trip);
        endTripButton.setOnClickListener(this);

        // 工作项图标
        fazhiLectureView.setImageViewRes(R.drawable.icon_type_fazhijiangzuo);
        lawConsultView.setImageViewRes(R.drawable.icon_type_falvzixun);
        mediationView.setImageViewRes(R.drawable.icon_type_tiaojiejiufen);
        trainingView.setImageViewRes(R.drawable.icon_type_peixungugan);
        distributionView.setImageViewRes(R.drawable.icon_type_fafangziliao);
        legalSupportView.setImageViewRes(R.drawable.icon_type_falvyuanzhu);
        ghostwritingView.setImageViewRes(R.drawable.icon_type_daixiewenshu);
        villageRuleView.setImageViewRes(R.drawable.icon_type_wanshanzhidu);

        // 工作项标题
        fazhiLectureView.setTextViewText("法制讲座");
        lawConsultView.setTextViewText("法律咨询");
        mediationView.setTextViewText("调节纠纷");
        trainingView.setTextViewText("培训骨干");
        distributionView.setTextViewText("发放资料");
        legalSupportView.setTextViewText("法律援助");
        ghostwritingView.setTextViewText("代写文书");
        villageRuleView.setTextViewText("完善村居制度");

        // All eight tiles and the end-trip button send clicks to onClick, which chooses the action
        // by view id.
        fazhiLectureView.setOnClickListener(this);
        lawConsultView.setOnClickListener(this);
        mediationView.setOnClickListener(this);
        trainingView.setOnClickListener(this);
        distributionView.setOnClickListener(this);
        legalSupportView.setOnClickListener(this);
        ghostwritingView.setOnClickListener(this);
        villageRuleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.unit_view_fazhijiangzuo:
                showFazhiDialog();
                break;
            case R.id.unit_view_falvzixun:
                showConsultDialog();
                break;
            case R.id.unit_view_tiaojiejiufen:
                showMediationDialog();
                break;
            case R.id.unit_view_peixungugan:
                showTrainingDialog();
                break;
            case R.id.unit_view_fafangziliao:
                showDistributionDialog();
                break;
            case R.id.unit_view_falvyuanzhu:
                showLegalSupportDialog();
                break;
            case R.id.unit_view_daixiewenzhu:
                showGhostwritingDialog();
                break;
            case R.id.unit_view_wanshancunjuzhidu:
                showVillageRuleDialog();
                break;
            case R.id.text_view_end_trip:
                endTrip();
                break;
        }
    }

    /**
     * The BeginEndDialog answers with a FazhiSetEvent whose beginOrEnd picks between starting and
     * ending the lecture.
     */
    private void showFazhiDialog() {
        fazhiDialog = new BeginEndDialog.Builder(WorkSpaceActivity.this)
                .setTitle("法制讲座")
                .setType(status)
                .build();
        fazhiDialog.show();
    }

    /**
     * Keeps consultCategories and consultItems parallel: the category at index i owns the child
     * list at index i, which is how groupIndex and childIndex in a SelectEvent line up. An empty
     * array still adds an empty child list, so indexes stay aligned.
     */
    private void addCategory(String category, String[] childItems) {
        consultCategories.add(category);
        ArrayList<String> item = new ArrayList<String>();
        for (int i = 0; i < childItems.length; i++) {
            item.add(childItems[i]);
        }
        consultItems.add(item);
    }

    /**
     * Both lists are cleared first because they are fields reused across clicks and shared with
     * showMediationDialog; without the clear, each opening would append duplicate categories.
     */
    private void showConsultDialog() {
        consultCategories.clear();
        consultItems.clear();
        addCategory("刑事法律", new String[]{});
        addCategory("民事法律", new String[]{"婚姻家庭", "继承", "相邻关系", "物权", "合同", "其他"});
        addCategory("行政法律", new String[]{});
        addCategory("其他", new String[]{});
        // setType(1) marks this as the consult dialog; the SelectEvent carries the type back, and
        // signInConsult maps 1 to busType "2".
        consultDialog = new SelectDialog.Builder(WorkSpaceActivity.this)
                .setTitle("咨询类别")
                .setGroups(consultCategories)
                .setType(1)
                .setChildItems(consultItems)
                .build();
        consultDialog.show();
    }

    /**
     * Same category tree and same consultDialog field as the consult dialog, told apart only by
     * setType(2), which signInConsult maps to busType "3".
     */
    private void showMediationDialog() {
        consultCategories.clear();
        consultItems.clear();
        addCategory("刑事法律", new String[]{});
        addCategory("民事法律", new String[]{"婚姻家庭", "继承", "相邻关系", "物权", "合同", "其他"});
        addCategory("行政法律", new String[]{});
        addCategory("其他", new String[]{});
        consultDialog = new SelectDialog.Builder(WorkSpaceActivity.this)
                .setTitle("调解类别")
                .setGroups(consultCategories)
                .setType(2)
                .setChildItems(consultItems)
                .build();
        consultDialog.show();
    }

    /**
     * The dialog is cancelable only before the first successful sign-in; after that it cannot be
     * cancelled. setCount pre-fills the last confirmed count. The answer arrives as a GuganEvent.
     */
    private void showTrainingDialog() {
        trainingDialog = new GuganDialog.Builder(WorkSpaceActivity.this)
                .setTitle("培训骨干")
                .setCancelable(!trainingDone)
                .setCount(trainingCount)
                .build();
        trainingDialog.show();
    }

    /**
     * Same pattern as the training dialog, keyed by distributionDone and distributionCount; the
     * answer arrives as a FafangziliaoEvent.
     */
    private void showDistributionDialog() {
        distributionDialog = new CountInputDialog.Builder(WorkSpaceActivity.this)
                .setTitle("发放资料")
                .setCancelable(!distributionDone)
                .setCount(distributionCount)
                .build();
        distributionDialog.show();
    }

    /**
     * Same pattern, keyed by legalSupportDone and legalSupportCount; the answer arrives as a
     * FalvyuanzhuEvent.
     */
    private void showLegalSupportDialog() {
        legalSupportDialog = new LawyerCountDialog.Builder(WorkSpaceActivity.this)
                .setTitle("法律援助")
                .setCancelable(!legalSupportDone)
                .setCount(legalSupportCount)
                .build();
        legalSupportDialog.show();
    }

    /**
     * Same pattern, keyed by ghostwritingDone and ghostwritingCount; this builder finishes with
     * create rather than build. The answer arrives as a DaixiewenshuEvent.
     */
    private void showGhostwritingDialog() {
        ghostwritingDialog = new DraftCountDialog.Builder(WorkSpaceActivity.this)
                .setTitle("代写文书")
                .setCancelable(!ghostwritingDone)
                .setCount(ghostwritingCount)
                .create();
        ghostwritingDialog.show();
    }

    /**
     * Same pattern, keyed by villageRuleDone and villageRuleCount; the answer arrives as a
     * WanshancunjuEvent.
     */
    private void showVillageRuleDialog() {
        villageRuleDialog = new WanshancunjuDialog.Builder(WorkSpaceActivity.this)
                .setTitle("完善村居制度")
                .setCancelable(!villageRuleDone)
                .setCount(villageRuleCount)
                .build();
        villageRuleDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectEvent event) {
        // The isShowing guard makes a SelectEvent posted while no consult or mediation dialog is
        // open a no-op. It also stops a second event from the same dialog, because the dialog is
        // dismissed before signing in.
        if (consultDialog != null && consultDialog.isShowing()) {
            consultDialog.dismiss();
            signInConsult(event);
        }
    }

    /**
     * Builds the map key by joining the two indexes as decimal text. For example, group 1 and
     * child 2 give "12", and group 3 and child 0 give "30". The map lookup returns null when the
     * key is absent.
     */
    public String getConsultName(int groupPos, int childPos) {
        return ServerConfig.CaseTypeCodeMap.caseTypeCodeMap.get(String.valueOf(groupPos) + String.valueOf(childPos));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FazhiSetEvent event) {
        // Same guard as the SelectEvent handler: a FazhiSetEvent with no open lecture dialog is
        // ignored.
        if (fazhiDialog != null && fazhiDialog.isShowing()) {
            fazhiDialog.dismiss();
            // beginOrEnd 1 starts the lecture sign-in and 2 ends it. Any other value only
            // dismisses the dialog.
            switch (event.beginOrEnd) {
                case 1:
                    signInFazhi(event);
                    break;
                case 2:
                    finishFazhi(event);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one LAW0221 record for a consult or mediation entry. The case type code from
     * getConsultName becomes detailType, and the event's type chooses busType.
     */
    private void signInConsult(final SelectEvent event) {
        // Looked up before the network check, so the value is computed even when no request is
        // sent.
        String consultName = getConsultName(event.groupIndex, event.childIndex);
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, "请开启网络");
        } else {
            String tranCode = "LAW0221";
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String appVersion = "1.0";
            String busTime = DateUtils.getCurrentTime();
            String lawId = UserSession.getInstance().getUserId(this);
            String tripNo = tripId;
            String tripDate = this.tripDate;
            String busType = null;
            String busName = "";
            String detailType = consultName;
            // recordType "0" with oDetailNums "0" and detailNums "1" records a single new entry
            // each time; consult and mediation keep no running count here.
            String recordType = "0";
            String oDetailNums = "0";
            String detailNums = "1";
            String detailDate = DateUtils.getCurrentDate();
            String detailTime = DateUtils.getCurrentTime();
            String rmk = "";
            String token = UserSession.getInstance().getToken(this);

            // JSONObject(true) makes fastjson keep keys in insertion order, so the serialized
            // string, and with it the signature, follows the put order below.
            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", tranCode);
            head.put("deviceId", deviceId);
            head.put("appVersion", appVersion);
            head.put("busTime", busTime);
            // Any type other than 1 or 2 leaves busType null and busName empty.
            switch (event.type) {
                case 1:
                    busType = "2";
                    busName = "法律咨询";
                    break;
                case 2:
                    busType = "3";
                    busName = "调解纠纷";
                    break;
            }

            body.put("lawId", lawId);
            body.put("tripNo", tripNo);
            body.put("tripDate", tripDate);
            body.put("busType", busType);
            body.put("detailType", detailType);
            body.put("recordType", recordType);
            body.put("oDetailNums", oDetailNums);
            body.put("detailNums", detailNums);
            body.put("detailDate", detailDate);
            body.put("detailTime", detailTime);
            body.put("rmk", rmk);

            root.put("head", head);
            root.put("body", body);

            // Sign only after every head and body field is set. The signed value and the request
            // body both come from root.toJSONString(), and a field added later would not be covered.
            String sign = SignUtils.sign(root.toJSONString(), token);

            // The body is serialized again from the same root; because nothing changes root after
            // signing, it matches the signed text.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            // The progress dialog opened here is closed in both onResult and onError of the
            // callback.
            showMessageDialog("提示", "正在签到" + busName);
            // The token is used both as the signing key and as the token argument of the
            // request.
            LawyerHttp.getInstance().getTripWorkspaceRecord(createSignInCallback(busType, event), token, sign, requestBody);
        }
    }

    /**
     * Lecture sign-in record: busType "1", with the entered head count as detailNums.
     */
    private void signInFazhi(final FazhiSetEvent event) {
        // The network check runs first; when offline, only a toast is shown and the lecture status
        // stays as it was.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, "请开启网络");
        } else {
            // Same LAW0221 transaction as the consult record, with busType "1" and an empty
            // detailType.
            String tranCode = "LAW0221";
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String appVersion = "1.0";
            String busTime = DateUtils.getCurrentTime();
            String lawId = UserSession.getInstance().getUserId(this);
            String tripNo = tripId;
            String tripDate = this.tripDate;
            String busType = "1";
            String detailType = "";
            String recordType = "0";
            String oDetailNums = "0";
            // For example, an event with count 30 sends detailNums "30"; the same count is shown
            // on the tile after success.
            String detailNums = String.valueOf(event.count);
            String detailDate = DateUtils.getCurrentDate();
            String detailTime = DateUtils.getCurrentTime();
            String rmk = "";
            String token = UserSession.getInstance().getToken(this);

            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", tranCode);
            head.put("deviceId", deviceId);
            head.put("appVersion", appVersion);
            head.put("busTime", busTime);

            body.put("lawId", lawId);
            body.put("tripNo", tripNo);
            body.put("tripDate", tripDate);
            body.put("busType", busType);
            body.put("detailType", detailType);
            body.put("recordType", recordType);
            body.put("oDetailNums", oDetailNums);
            body.put("detailNums", detailNums);
            body.put("detailDate", detailDate);
            body.put("detailTime", detailTime);
            body.put("rmk", rmk);

            root.put("head", head);
            root.put("body", body);

            String sign = SignUtils.sign(root.toJSONString(), token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            showMessageDialog("提示", "正在签到法制讲座");
            // busType "1" makes the callback cast data back to FazhiSetEvent to read beginOrEnd
            // and count.
            LawyerHttp.getInstance().getTripWorkspaceRecord(createSignInCallback(busType, event), token, sign, requestBody);
        }
    }

    /**
     * One observer type serves every LAW0221 record. signInType selects the branch and how data is
     * cast: "1" expects a FazhiSetEvent, "2" and "3" a SelectEvent, and "4" to "8" the matching
     * count event. A mismatched pair would fail with a ClassCastException on success.
     */
    private Observer<TripWorkspaceRecordResponseJson> createSignInCallback(final String signInType, final Object data) {
        return new Observer<TripWorkspaceRecordResponseJson>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripWorkspaceRecordResponseJson result) {
                // onNext delegates to onResult, which holds all reply handling; onSubscribe and
                // onComplete do nothing.
                onResult(result);
            }

            public void onResult(TripWorkspaceRecordResponseJson result) {
                dismissMessageDialog();
                // A null reply, a null head or any other errorCode falls to the failure toast and
                // changes no state.
                if (result != null && result.head != null && "GRN00000".equals(result.head.errorCode)) {
                    if (signInType.equals("1")) {
                        ToastUtils.show(WorkSpaceActivity.this, "法制讲座签到成功");
                        // status takes the event's beginOrEnd (1 here), so the lecture tile
                        // switches to the head-count display.
                        status = ((FazhiSetEvent) data).beginOrEnd;
                        updateFazhiText(((FazhiSetEvent) data).count);
                    } else if (signInType.equals("2")) {
                        ToastUtils.show(WorkSpaceActivity.this, "法律咨询签到成功");
                        // The index pair is turned into a case type code and then into a display
                        // name from ServerConfig. The tile shows that name in parentheses instead
                        // of a number.
                        String consultName = getConsultName(
                                ((SelectEvent) data).groupIndex,
                                ((SelectEvent) data).childIndex);
                        String consultNameText = ServerConfig.CaseTypeNames.caseTypeNames.get(consultName);
                        lawConsultView.setTextViewNumber("(" + consultNameText + ")");
                    } else if (signInType.equals("3")) {
                        ToastUtils.show(WorkSpaceActivity.this, "调解纠纷签到成功");
                        String consultName = getConsultName(
                                ((SelectEvent) data).groupIndex,
                                ((SelectEvent) data).childIndex);
                        String consultNameText = ServerConfig.CaseTypeNames.caseTypeNames.get(consultName);
                        mediationView.setTextViewNumber("(" + consultNameText + ")");
                    } else if (signInType.equals("4")) {
                        // The message is chosen from the flag's value before it is set, so the
                        // first success shows the first-time text and every later success shows
                        // the modified text.
                        if (trainingDone) {
                            ToastUtils.show(WorkSpaceActivity.this, "培训骨干签到修改成功");
                        } else {
                            ToastUtils.show(WorkSpaceActivity.this, "培训骨干签到成功");
                        }
                        trainingDone = true;
                        // The count is replaced, not added to. For example, a first sign-in of 5
                        // followed by an edit to 8 shows 8 on the tile.
                        trainingCount = ((GuganEvent) data).count;
                        // Rewrites all five count tiles from the fields, so the tile changes only
                        // after the server confirms.
                        refreshCounts();
                    } else if (signInType.equals("5")) {
                        if (distributionDone) {
                            ToastUtils.show(WorkSpaceActivity.this, "发放资料签到修改成功");
                        } else {
                            ToastUtils.show(WorkSpaceActivity.this, "发放资料签到成功");
                        }
                        distributionDone = true;
                        distributionCount = ((FafangziliaoEvent) data).count;
                        refreshCounts();
                    } else if (signInType.equals("6")) {
                        if (legalSupportDone) {
                            ToastUtils.show(WorkSpaceActivity.this, "法律援助签到修改成功");
                        } else {
                            ToastUtils.show(WorkSpaceActivity.this, "法律援助签到成功");
                        }
                        legalSupportDone = true;
                        legalSupportCount = ((FalvyuanzhuEvent) data).count;
                        refreshCounts();
                    } else if (signInType.equals("7")) {
                        if (ghostwritingDone) {
                            ToastUtils.show(WorkSpaceActivity.this, "代写文书签到修改成功");
                        } else {
                            ToastUtils.show(WorkSpaceActivity.this, "代写文书签到成功");
                        }
                        ghostwritingDone = true;
                        ghostwritingCount = ((DaixiewenshuEvent) data).count;
                        refreshCounts();
                    } else if (signInType.equals("8")) {
                        if (villageRuleDone) {
                            ToastUtils.show(WorkSpaceActivity.this, "完善村居法律签到修改成功");
                        } else {
                            ToastUtils.show(WorkSpaceActivity.this, "完善村居法律签到成功");
                        }
                        villageRuleDone = true;
                        villageRuleCount = ((WanshancunjuEvent) data).count;
                        refreshCounts();
                    }
                } else {
                    ToastUtils.show(WorkSpaceActivity.this, "签到失败");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                dismissMessageDialog();
                // Errors only close the progress dialog and print the stack trace: no toast is
                // shown and no counter, flag or status changes.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
            }
        };
    }

    /**
     * Renders the lecture tile from status: 0 shows the start hint, 1 shows actualCount as a head
     * count, and 2 shows the ended text. Any other status leaves the text unchanged, and
     * actualCount matters only for status 1.
     */
    private void updateFazhiText(int actualCount) {
        switch (status) {
            case 0:
                fazhiLectureView.setTextViewNumber("(点击开始)");
                break;
            case 1:
                fazhiLectureView.setTextViewNumber("(" + actualCount + "人)");
                break;
            case 2:
                fazhiLectureView.setTextViewNumber("(已结束)");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuganEvent event) {
        // The third argument is true until the first confirmed sign-in, which makes signInEvent
        // send recordType "0" the first time and "1" afterwards.
        if (trainingDialog != null && trainingDialog.isShowing()) {
            trainingDialog.dismiss();
            signInEvent("4", event, !trainingDone);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FafangziliaoEvent event) {
        // Same flow with type "5"; the type string must match the FafangziliaoEvent cast in
        // signInEvent and in the callback.
        if (distributionDialog != null && distributionDialog.isShowing()) {
            distributionDialog.dismiss();
            signInEvent("5", event, !distributionDone);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FalvyuanzhuEvent event) {
        // Same flow with type "6" for FalvyuanzhuEvent.
        if (legalSupportDialog != null && legalSupportDialog.isShowing()) {
            legalSupportDialog.dismiss();
            signInEvent("6", event, !legalSupportDone);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DaixiewenshuEvent event) {
        // Same flow with type "7" for DaixiewenshuEvent.
        if (ghostwritingDialog != null && ghostwritingDialog.isShowing()) {
            ghostwritingDialog.dismiss();
            signInEvent("7", event, !ghostwritingDone);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WanshancunjuEvent event) {
        // Same flow with type "8" for WanshancunjuEvent.
        if (villageRuleDialog != null && villageRuleDialog.isShowing()) {
            villageRuleDialog.dismiss();
            signInEvent("8", event, !villageRuleDone);
        }
    }

    /**
     * Ends the lecture with transaction LAW0222. Its body holds only the trip identifiers and the
     * end date and time, with no count.
     */
    private void finishFazhi(final FazhiSetEvent event) {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, "请开启网络");
        } else {
            String tranCode = "LAW0222";
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String appVersion = "1.0";
            String busTime = DateUtils.getCurrentTime();
            String lawId = UserSession.getInstance().getUserId(this);
            String tripNo = tripId;
            String tripDate = this.tripDate;
            String endDate = DateUtils.getCurrentDate();
            String endTime = DateUtils.getCurrentTime();
            String token = UserSession.getInstance().getToken(this);

            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", tranCode);
            head.put("deviceId", deviceId);
            head.put("appVersion", appVersion);
            head.put("busTime", busTime);

            body.put("lawId", lawId);
            body.put("tripNo", tripNo);
            body.put("tripDate", tripDate);
            body.put("endDate", endDate);
            body.put("endTime", endTime);

            root.put("head", head);
            root.put("body", body);

            // Signed over the same ordered serialization that becomes the request body, as in the
            // other builders.
            String sign = SignUtils.sign(root.toJSONString(), token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            showMessageDialog("提示", "正在结束法制讲座");
            // The reply goes to a callback that sets status 2 on success. From then on, the
            // lecture tile and a reopened lecture dialog reflect the ended stage.
            LawyerHttp.getInstance().fazhijiangzuoFinish(createFazhiFinishCallback(), token, sign, requestBody);
        }
    }

    /**
     * Takes no arguments because ending does not depend on the event: success always sets status
     * 2, and updateFazhiText ignores the count in that state.
     */
    private Observer<TripFazhijiangzuoFinishResponseJson> createFazhiFinishCallback() {
        return new Observer<TripFazhijiangzuoFinishResponseJson>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripFazhijiangzuoFinishResponseJson result) {
                onResult(result);
            }

            public void onResult(TripFazhijiangzuoFinishResponseJson result) {
                dismissMessageDialog();
                // Only errorCode GRN00000 marks the lecture ended. Any other answer, like the
                // error path below, leaves status unchanged.
                if (result != null && result.head != null && "GRN00000".equals(result.head.errorCode)) {
                    status = 2;
                    updateFazhiText(0);
                } else {
                    ToastUtils.show(WorkSpaceActivity.this, "法制讲座结束失败");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                // Like the sign-in callback, a failed call only closes the progress dialog, so
                // status stays at its previous value.
                dismissMessageDialog();
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
            }
        };
    }

    /**
     * Shared LAW0221 builder for the five count items, where type doubles as busType. For example,
     * a GuganEvent with originalCount 5 and count 8 on a later edit sends busType "4", recordType
     * "1", oDetailNums "5" and detailNums "8".
     */
    private void signInEvent(final String type, final Object event, boolean firstTime) {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, "请开启网络");
        } else {
            // firstTime comes from the negated done flag, so every request before the first
            // confirmed success is sent as a new record ("0"), even after a failed attempt.
            String recordType = firstTime ? "0" : "1";
            String oDetailNums = "0";
            String detailNums = "0";
            // The count goes to detailNums and the original count to oDetailNums. An unknown type
            // leaves both at "0".
            if (type.equals("4")) {
                oDetailNums = String.valueOf(((GuganEvent) event).originalCount);
                detailNums = String.valueOf(((GuganEvent) event).count);
            } else if (type.equals("5")) {
                oDetailNums = String.valueOf(((FafangziliaoEvent) event).originalCount);
                detailNums = String.valueOf(((FafangziliaoEvent) event).count);
            } else if (type.equals("6")) {
                oDetailNums = String.valueOf(((FalvyuanzhuEvent) event).originalCount);
                detailNums = String.valueOf(((FalvyuanzhuEvent) event).count);
            } else if (type.equals("7")) {
                oDetailNums = String.valueOf(((DaixiewenshuEvent) event).originalCount);
                detailNums = String.valueOf(((DaixiewenshuEvent) event).count);
            } else if (type.equals("8")) {
                oDetailNums = String.valueOf(((WanshancunjuEvent) event).originalCount);
                detailNums = String.valueOf(((WanshancunjuEvent) event).count);
            }
            String tranCode = "LAW0221";
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String appVersion = "1.0";
            String busTime = DateUtils.getCurrentTime();
            String lawId = UserSession.getInstance().getUserId(this);
            String tripNo = tripId;
            String tripDate = this.tripDate;
            // The same string later picks the branch in createSignInCallback, so the busType and
            // the callback branch always agree.
            String busType = type;
            String detailType = "";
            String detailDate = DateUtils.getCurrentDate();
            String detailTime = DateUtils.getCurrentTime();
            String rmk = "";
            String token = UserSession.getInstance().getToken(this);

            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", tranCode);
            head.put("deviceId", deviceId);
            head.put("appVersion", appVersion);
            head.put("busTime", busTime);

            body.put("lawId", lawId);
            body.put("tripNo", tripNo);
            body.put("tripDate", tripDate);
            body.put("busType", busType);
            body.put("detailType", detailType);
            body.put("recordType", recordType);
            body.put("oDetailNums", oDetailNums);
            body.put("detailNums", detailNums);
            body.put("detailDate", detailDate);
            body.put("detailTime", detailTime);
            body.put("rmk", rmk);

            root.put("head", head);
            root.put("body", body);

            // The token is the signing key; changing any put after this line would leave the body
            // unmatched by the signature.
            String sign = SignUtils.sign(root.toJSONString(), token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            showMessageDialog("提示", "正在签到法制讲座");
            // Passing the event itself lets the callback read the new count on success.
            LawyerHttp.getInstance().getTripWorkspaceRecord(createSignInCallback(type, event), token, sign, requestBody);
        }
    }

    /**
     * Rebuilds the five count tiles from their fields with unit suffixes, for example
     * trainingCount 3 becomes "3人". It does not touch the lecture, consult or mediation tiles.
     */
    public void refreshCounts() {
        trainingView.setTextViewNumber(String.valueOf(trainingCount) + "人");
        distributionView.setTextViewNumber(String.valueOf(distributionCount) + "份");
        legalSupportView.setTextViewNumber(String.valueOf(legalSupportCount) + "次");
        ghostwritingView.setTextViewNumber(String.valueOf(ghostwritingCount) + "次");
        villageRuleView.setTextViewNumber(String.valueOf(villageRuleCount) + "个");
    }

    /**
     * Closes the trip with transaction LAW0212 and tripStt "0". The body has no tripDate, and no
     * work-item state is checked before sending.
     */
    private void endTrip() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, "请开启网络");
        } else {
            String tranCode = "LAW0212";
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String appVersion = "1.0";
            String busTime = DateUtils.getCurrentTime();
            String lawId = UserSession.getInstance().getUserId(this);
            String tripNo = tripId;
            String tripStt = "0";
            String token = UserSession.getInstance().getToken(this);

            JSONObject root = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", tranCode);
            head.put("deviceId", deviceId);
            head.put("appVersion", appVersion);
            head.put("busTime", busTime);

            body.put("lawId", lawId);
            body.put("tripNo", tripNo);
            body.put("tripStt", tripStt);

            root.put("head", head);
            root.put("body", body);

            String sign = SignUtils.sign(root.toJSONString(), token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
            showMessageDialog("提示", "正在结束行程");
            // Success is handled by posting an EndTripEvent rather than finishing directly, so
            // every registered subscriber learns the trip ended.
            LawyerHttp.getInstance().changeTripStatus(createEndTripCallback(), token, sign, requestBody);
        }
    }

    /**
     * On success, the callback posts the event that the handler at the end of the class answers by
     * finishing the activity. On failure or error, the screen stays open.
     */
    private Observer<TripChangeStatusResponseJson> createEndTripCallback() {
        return new Observer<TripChangeStatusResponseJson>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripChangeStatusResponseJson result) {
                onResult(result);
            }

            public void onResult(TripChangeStatusResponseJson result) {
                dismissMessageDialog();
                if (result != null && result.head != null && "GRN00000".equals(result.head.errorCode)) {
                    ToastUtils.show(WorkSpaceActivity.this, "行程结束成功");
                    // This activity is still registered at this point, so it receives its own
                    // event along with any other subscribers.
                    EventBus.getDefault().post(new EndTripEvent());
                } else {
                    ToastUtils.show(WorkSpaceActivity.this, "行程结束失败");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                dismissMessageDialog();
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
            }
        };
    }

    /**
     * Finishes on any EndTripEvent, including one posted elsewhere while this screen is
     * registered. Unregistering happens later in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        finish();
    }
}
