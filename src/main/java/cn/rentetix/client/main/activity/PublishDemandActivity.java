/*
 * Lets the user write and publish a demand made of a title, a description, a category picked from
 * a two-level dialog and the device location, all sent as one signed request. onCreate builds the
 * views and starts periodic AMap location updates, which keep latitude and longitude current. It
 * also registers on the default EventBus, so the picker's SelectEvent can set demType,
 * demDetailType and the category label. Tapping publish runs validateInput, checks the network,
 * signs the fields with RequestSigner and hands them to LawyerHttp. A success reply posts
 * RefreshNeedsEvent and closes the screen, and onDestroy stops the location updates and
 * unregisters from the bus.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DialogUtils;
import cn.rentetix.client.common.DisplayUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.RefreshNeedsEvent;
import cn.rentetix.client.event.SelectEvent;
import cn.rentetix.client.main.dialog.SelectDialog;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.PublishDemandResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishDemandActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private EditText titleEdit;

    private EditText descriptionEdit;

    private TextView typeText;

    private TextView textCountView;

    /**
     * Category code sent as demType. It stays null until a category is picked, and validateInput
     * reports that as missing.
     */
    private String demType;

    /**
     * Subcategory code, set in the same event as demType. It is empty for categories without
     * subcategories and null before any pick.
     */
    private String demDetailType;

    private View publishButton;

    /**
     * Kept as a field so onEventMainThread can check whether it is showing and dismiss it.
     */
    private SelectDialog typePicker;

    private AMapLocationClient locationClient;

    private AMapLocationClientOption locationOption;

    /**
     * Latitude and longitude of the last successful fix, as strings. They are null until one
     * arrives and are sent as they are.
     */
    private String latitude;

    private String longitude;

    /**
     * Parallel lists for the picker: subTypeNames.get(i) holds the children of typeNames.get(i).
     * Groups 2 to 4 get empty child lists.
     */
    ArrayList<String> typeNames = new ArrayList<>();
    ArrayList<ArrayList<String>> subTypeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_demand);

        // initViews must run before adjustPublishButtonMargin, whose delayed task reads
        // publishButton, which initViews assigns.
        initViews();
        startLocation();
        adjustPublishButtonMargin();

        // Matched by the unregister in onDestroy. Without it the @Subscribe handler below never
        // receives SelectEvent.
        EventBus.getDefault().register(this);
    }

    private void adjustPublishButtonMargin() {
        // Delayed by 300 ms so that layout has normally run and getTop returns a measured position
        // rather than 0.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The button's current top becomes its top margin, with 16 dp on the left, right
                // and bottom. A fresh RelativeLayout.LayoutParams carries no alignment rules, so
                // any rules from the XML layout are replaced here.
                int actionBarHeight = publishButton.getTop();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, publishButton.getLayoutParams().height);
                params.setMargins(DisplayUtils.dpToPx(PublishDemandActivity.this, 16.0F),
                        actionBarHeight,
                        DisplayUtils.dpToPx(PublishDemandActivity.this, 16.0F),
                        DisplayUtils.dpToPx(PublishDemandActivity.this, 16.0F));

                publishButton.setLayoutParams(params);
            }
        }, 300);
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
                ActivityUtils.onFinishActivity(PublishDemandActivity.this);
            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightSecondClicked() {

            }
        });
        topBar.setCenterText("添加需求");
        topBar.setRightVisible(false);

        titleEdit = (EditText) findViewById(R.id.edit_text_title);
        descriptionEdit = (EditText) findViewById(R.id.edit_text_description);
        typeText = (TextView) findViewById(R.id.text_view_type);
        publishButton = findViewById(R.id.text_view_publish_demand);

        textCountView = (TextView) findViewById(R.id.text_view_text_number);

        typeText.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    // For 35 characters the counter reads "35/200". The 200 is only displayed, and
                    // nothing in this file limits the input length.
                    textCountView.setText(s.toString().length() + "/200");
                } else {
                    textCountView.setText("");
                }
            }
        });
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Null results and fixes with a non-zero error code are ignored, so the last good
                // coordinates stay in place.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        latitude = String.valueOf(aMapLocation.getLatitude());
                        longitude = String.valueOf(aMapLocation.getLongitude());
                    }
                }
            }
        });

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Continuous mode with a 60 s interval. The listener keeps firing while the client runs,
        // and each good fix overwrites the stored coordinates.
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(60000); //60s

        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop is wrapped so that a failure inside the location client is only logged and the
        // bus unregister below still runs.
        try {
            if (locationClient != null) {
                locationClient.stopLocation();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_publish_demand:
                submitDemand();
                break;
            case R.id.text_view_type:
                showTypePicker();
                break;
            default:
                break;
        }
    }

    private void submitDemand() {
        ArrayList<Object> validateResult = validateInput();
        // validateInput always returns [Boolean, String], so this branch is taken exactly when a
        // field is missing. The dialog shows the joined messages.
        if (validateResult != null && validateResult.size() == 2 && !(boolean)validateResult.get(0)) {
            String message = (String) validateResult.get(1);
            DialogUtils.showTipDialog(PublishDemandActivity.this, "提示", message, "继续编辑", null);
        } else {
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(PublishDemandActivity.this, "请先连接网络");
                return;
            }
            // fastjson's ordered constructor keeps the keys in the order they are put.
            JSONObject params = new JSONObject(true);
            params.fluentPut("userId", UserSession.getInstance().getUserId(this));
            params.fluentPut("demName", titleEdit.getText().toString());
            params.fluentPut("demType", demType);
            params.fluentPut("demDetailType", demDetailType);
            params.fluentPut("demDesc", descriptionEdit.getText().toString());
            // These may still be null if no successful fix has arrived since the screen opened.
            params.fluentPut("demLatitude", getLatitude());
            params.fluentPut("demLongitude", getLongitude());
            params.fluentPut("communityId", UserSession.getInstance().getCommunityId(PublishDemandActivity.this));
            params.fluentPut("communityName", UserSession.getInstance().getCommunityName(PublishDemandActivity.this));

            // The signed object from RequestSigner, not params, is what gets sent, together with
            // the session token.
            JSONObject paramsTemp = RequestSigner.sign(this, "USR0250", params);
            String appToken = UserSession.getInstance().getToken(this);
            LawyerHttp.getInstance().publishDemand(createPublishCallback(), appToken, paramsTemp);
        }
    }

    private void showTypePicker() {
        // Both lists are cleared first because every tap rebuilds them. Without the clear, a
        // second tap would show each group twice.
        typeNames.clear();
        subTypeNames.clear();
        addTypeOption("法律咨询", new String[]{"刑事法律","民事法律","行政法律","其他"});
        addTypeOption("调解纠纷", new String[]{"民事法律","行政法律","其他"});
        addTypeOption("资料获取", new String[0]);
        addTypeOption("法律援助", new String[0]);
        addTypeOption("代写文书", new String[0]);

        // The type passed here is 0, the same value onEventMainThread requires of event.type
        // before it applies a choice.
        typePicker = new SelectDialog.Builder(this)
                .setTitle("需求类别")
                .setGroups(typeNames)
                .setType(0)
                .setChildItems(subTypeNames)
                .build();
        typePicker.show();
    }

    private void addTypeOption(String type, String[] subTypes) {
        typeNames.add(type);
        ArrayList<String> subTypeArray = new ArrayList<>();
        for (int i = 0; i < subTypes.length; i++) {
            subTypeArray.add(subTypes[i]);
        }

        subTypeNames.add(subTypeArray);
    }

    private String getLatitude() {
        return latitude;
    }

    private String getLongitude() {
        return longitude;
    }

    // 0 for is valid, 1 for message
    private ArrayList<Object> validateInput() {
        // Each missing field adds its message, with "，" before all but the first. For example, an
        // empty title and an empty description give false and "请输入需求主题，请输入需求描述".
        ArrayList<Object> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean isValid = true;

        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            isValid = false;
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入需求主题");
        }
        if (TextUtils.isEmpty(demType)) {
            isValid = false;
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请选择需求类型");
        }
        if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            isValid = false;
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入需求描述");
        }

        result.add(isValid);
        result.add(sb.toString());
        return result;
    }

    private Observer<PublishDemandResponseJson> createPublishCallback() {
        return new Observer<PublishDemandResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PublishDemandResponseJson response) {
                // Success needs a non-null head carrying "GRN00000". Any other reply, including
                // null, shows the failure toast and leaves the screen open with its input intact.
                if (response != null && response.head != null && "GRN00000".equals(response.head.errorCode)) {
                    EventBus.getDefault().post(new RefreshNeedsEvent());
                    finish();
                } else {
                    ToastUtils.show(PublishDemandActivity.this, "发布失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport errors show the failure toast too, and the user can tap publish again.
                ThrowableExtension.printStackTrace(throwable);
                ToastUtils.show(PublishDemandActivity.this, "发布失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectEvent event) {
        // The handler acts only while this screen's picker is showing, and it dismisses the picker
        // before applying the choice. Events at other times are ignored.
        if (typePicker != null && typePicker.isShowing()) {
            typePicker.dismiss();

            if (event.type == 0) {
                // Example: group 0 with child 1 gives demType "2", demDetailType "22" and the
                // label "法律咨询-民事法律". Group 3 gives demType "6" and an empty demDetailType.
                switch(event.groupIndex) {

                    case 0:
                        demType = "2";
                        setConsultDetailType(event.childIndex);
                        typeText.setText("法律咨询-"+getConsultTypeName(event.childIndex));
                        break;

                    case 1:
                        demType = "3";
                        setDisputeDetailType(event.childIndex);
                        typeText.setText("调解纠纷-"+getDisputeTypeName(event.childIndex));
                        break;

                    case 2:
                        demType = "5";
                        // -1 matches no branch in clearDemDetailType, so demDetailType becomes the
                        // empty string.
                        clearDemDetailType(-1);
                        typeText.setText("获取资料");
                        break;

                    case 3:
                        demType = "6";
                        clearDemDetailType(-1);
                        typeText.setText("法律援助");
                        break;

                    case 4:
                        demType = "7";
                        clearDemDetailType(-1);
                        typeText.setText("代写文书");
                        break;

                    default:
                        break;


                }

            }

        }
    }

    private String getConsultTypeName(int index) {
        // The indexes follow the child order given to addTypeOption in showTypePicker. Any other
        // index returns an empty name, which leaves a label ending in "-".
        return index == 0? "刑事法律":index == 1? "民事法律":index == 2? "行政法律": index == 3? "其他":"";
    }

    private String getDisputeTypeName(int index) {
        return index == 0? "民事法律":index == 1? "行政法律": index == 2? "其他":"";
    }

    private void clearDemDetailType(int defaultType) {
        if(defaultType == 0) {
            demDetailType = "21";
        } else if(defaultType == 1) {
            demDetailType = "22";
        } else if(defaultType == 2) {
            demDetailType = "23";
        } else if(defaultType == 3) {
            demDetailType = "29";
        } else {
            demDetailType = "";
        }
    }

    /**
     * Child indexes 0 to 3 map to "21", "22", "23" and "29", and any other index gives an empty
     * string.
     */
    private void setConsultDetailType(int index) {
        if(index == 0) {
            demDetailType = "21";
        } else if(index == 1) {
            demDetailType = "22";
        } else if(index == 2) {
            demDetailType = "23";
        } else if(index == 3) {
            demDetailType = "29";
        } else {
            demDetailType = "";
        }
    }

    /**
     * The dispute children start at 民事法律, so index 0 here yields "22", the same code as consult
     * index 1. Equal subcategory names share a code across both groups.
     */
    private void setDisputeDetailType(int index) {
        if(index == 0) {
            demDetailType = "22";
        } else if(index == 1) {
            demDetailType = "23";
        } else if(index == 2) {
            demDetailType = "29";
        } else {
            demDetailType = "";
        }
    }
}
