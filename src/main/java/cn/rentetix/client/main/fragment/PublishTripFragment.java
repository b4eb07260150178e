/*
 * Lets a user publish a new trip or edit and cancel an existing one, using a map to choose the
 * location, form fields for topic and address, a date-then-time picker and nine toggleable tags.
 * setMode and setTripNo must be called before the view is created, because initViews reads mode at
 * once and initMap reads it after the permission request completes. Map touches reverse-geocode
 * the point at the map's centre into selectedLatLng, province, city, district and the address
 * field, and submitTrip reads all of these. submitTrip also reads the picked time text and the tag
 * mask built from selectedTags, then sends a signed JSON request through LawyerHttp. A successful
 * cancel posts EndTripEvent over EventBus, and this fragment subscribes to that event and finishes
 * its activity.
 */
package cn.rentetix.client.main.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.DialogUtils;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.EndTripEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.PublishTripResponseJson;
import cn.rentetix.client.net.json.TripChangeStatusResponseJson;
import cn.rentetix.client.net.json.UpdateTripResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every click listener set in initViews is this fragment, so onClick dispatches on view id.
 */
public class PublishTripFragment extends Fragment implements View.OnClickListener {

    private CommonTopBarView topBar;
    private MapView mapView;
    private AMap aMap;
    private InputEditTextView topicInput;
    private TextView timeText;

    private InputEditTextView addressInput;
    private InputEditTextView addressDetailInput;

    private TextView tagLegalLecture;
    private TextView tagLegalConsult;
    private TextView tagMediation;
    private TextView tagTraining;
    private TextView tagMaterialDistribution;
    private TextView tagLegalAssistance;
    private TextView tagDraftDocument;
    private TextView tagPerfectSystem;
    private TextView tagOther;

    private View auContainer;
    private TextView auMessageView;
    private View auCloseView;

    private TextView publishButton;

    private MaterialDialog progressDialog;

    /**
     * Starts at -2001, which fails the "> -2000.0" test in submitTrip, so it counts as "no fix"
     * until the first location callback overwrites it.
     */
    private double currentLatitude = -2001;
    private double currentLongitude = -2001;
    /**
     * Set by reverseGeocode as soon as a lookup is sent, before any answer arrives; while it is
     * null, submitTrip defers the publish instead of sending.
     */
    private LatLng selectedLatLng;
    /**
     * province, city and district stay empty strings until a reverse-geocode answer arrives; they
     * are then sent as tripPro, tripCity and tripDistrict.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Counts every reverseGeocode call, map touches included, so ten touches also stop submitTrip
     * from deferring to a lookup.
     */
    private int geocodeAttempts = 0;

    boolean auContainerHidden = false;
    String auMessage = "";

    /**
     * Holds the nine tag views in a fixed order; toggleTagSelection acts only on views found here,
     * and selectedTags is always a subset of this list.
     */
    private ArrayList<View> tagViews = new ArrayList<>();
    private HashSet<View> selectedTags = new HashSet<>();

    /**
     * Mutated in place by the date and time pickers; the request builders parse the time text
     * instead of reading this field.
     */
    private Date tripDate = new Date();

    /**
     * 0 selects publish mode; any other value selects edit mode, with a back button, a cancel
     * action and an update request.
     */
    private int mode = 0;
    /**
     * -2000 fails the "> -2000" test in showTripMarker, so no marker is drawn while either
     * coordinate holds this value.
     */
    private double tripLongitude = -2000;
    private double tripLatitude = -2000;
    /**
     * Required by updateTrip, where submitTrip checks it, and sent by cancelTrip, which does not
     * check it.
     */
    private String tripNo;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it, onEventMainThread never receives
        // EndTripEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_publish_route, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because initMap uses the mapView that initViews looks up
        // through getView().
        initViews();
        requestPermissionsAndInitMap(savedInstanceState);
    }

    /**
     * Asks for the location and device permissions before the map is set up. The map is
     * initialised only from onComplete; onSubscribe, onNext and onError never touch it.
     */
    private void requestPermissionsAndInitMap(final Bundle savedInstanceState) {
        // requestEach emits one Permission per name and then completes, whatever the outcome for
        // each.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_SETTINGS
        ).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Permission permission) {
                handlePermission(permission);
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {
                // Runs once, after every requested permission has been reported, granted or
                // denied.
                initMap(savedInstanceState);
            }

            private void handlePermission(Permission permission) {
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        // The saved state is forwarded to MapView.onCreate before getMap is called, as the map
        // view's lifecycle requires.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates are requested every 2000 milliseconds.
        myLocationStyle.interval(2000);
        UiSettings mUiSettings = aMap.getUiSettings();
        // Publish mode shows the user's location and the location button at zoom 14; edit mode
        // hides both and lets showTripMarker position the camera.
        if (mode == 0) {
            myLocationStyle.myLocationType(2);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(true);
        } else {
            myLocationStyle.myLocationType(6);
            myLocationStyle.showMyLocation(false);
            aMap.setMyLocationStyle(myLocationStyle);
            // Location stays enabled in both branches, so the listener set below can keep updating
            // currentLatitude and currentLongitude.
            aMap.setMyLocationEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(false);
        }

        mUiSettings.setCompassEnabled(true);
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setScaleControlsEnabled(true);

        // Listeners need aMap, so this call must come after getMap.
        setMapListeners();

        if (mode != 0) {
            // Called after the listeners are set; showTripMarker clears the map before it adds its
            // single marker.
            showTripMarker();
        }
    }

    private void setMapListeners() {
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Each fix overwrites the last; submitTrip uses these values to start a lookup
                // when no point has been selected.
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only the finger lift triggers a lookup, so a drag causes one request instead of
                // one per move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int left = mapView.getLeft();
                    int top = mapView.getTop();
                    int right = mapView.getRight();
                    int bottom = mapView.getBottom();
                    // Finds the centre of the map view, so the geocoded point is whatever the user
                    // panned under the centre; for example, a view at x 0, y 0 that is 1080 by
                    // 1200 gives the point (540, 600). The divisions are integer divisions.
                    float x = mapView.getX() + (right - left)/2;
                    float y = mapView.getY() + (bottom - top)/2;
                    LatLng latLng = aMap.getProjection().fromScreenLocation(new Point((int)x, (int)y));
                    reverseGeocode(latLng, false);
                }
            }
        });
    }

    /**
     * Each call creates a new GeocodeSearch and sends an asynchronous query within 500 metres.
     * When the answer arrives, the province, city, district and address field are overwritten. A
     * null result changes nothing, and a deferred submit then never happens.
     */
    private void reverseGeocode(LatLng latLng, final boolean submit) {
        geocodeAttempts += 1;
        // Assigned before the answer, so a resubmit from the callback finds a selected point and
        // does not loop back into another lookup.
        selectedLatLng = latLng;
        GeocodeSearch geocodeSearch = new GeocodeSearch(getContext());
        LatLonPoint mLatLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint,500.0F,GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int i) {
                if (result != null) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    province = address.getProvince();
                    city = address.getCity();
                    district = address.getDistrict();
                    String strAddress = address.getFormatAddress();
                    // Overwrites any address the user typed by hand with the formatted address.
                    addressInput.getEditText().setText(strAddress);
                    if (submit) {
                        // Re-runs every validation in submitTrip against the current field values,
                        // because the user may have edited them while the lookup was pending.
                        submitTrip();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    private void initViews() {
        // Depends on getView() returning the inflated layout, so this method can only run from
        // onViewCreated or later.
        topBar = (CommonTopBarView) (getView().findViewById(R.id.v_top_bar));
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                getActivity().finish();
            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                // Reachable only in edit mode, because the right button is hidden when mode is 0.
                cancelTrip();
            }
        });
        mapView = (MapView) (getView().findViewById(R.id.map_view));
        topicInput = (InputEditTextView)(getView().findViewById(R.id.input_topic));
        timeText = (TextView)(getView().findViewById(R.id.input_time));
        // A tap opens the date dialog, which then opens the time dialog.
        timeText.setOnClickListener(this);

        addressInput = (InputEditTextView)(getView().findViewById(R.id.input_address));
        addressDetailInput = (InputEditTextView)(getView().findViewById(R.id.input_address_detail));

        tagLegalLecture = (TextView)(getView().findViewById(R.id.text_view_tag_falvjiangzuo));
        tagLegalConsult = (TextView)(getView().findViewById(R.id.text_view_tag_falvzixun));
        tagMediation = (TextView)(getView().findViewById(R.id.text_view_tag_tiaojiejiufen));
        tagTraining = (TextView)(getView().findViewById(R.id.text_view_tag_peixungugan));
        tagMaterialDistribution = (TextView)(getView().findViewById(R.id.text_view_tag_fafangziliao));
        tagLegalAssistance = (TextView)(getView().findViewById(R.id.text_view_tag_falvyuanzhu));
        tagDraftDocument = (TextView)(getView().findViewById(R.id.text_view_tag_daixiewenzhu));
        tagPerfectSystem = (TextView)(getView().findViewById(R.id.text_view_tag_wanshanzhidu));
        tagOther = (TextView)(getView().findViewById(R.id.text_view_tag_qita));

        auContainer = getView().findViewById(R.id.rl_au_container);
        auMessageView = (TextView)getView().findViewById(R.id.text_view_au);
        auCloseView = getView().findViewById(R.id.image_view_au);

        publishButton = (TextView)(getView().findViewById(R.id.text_view_publish));

        auCloseView.setOnClickListener(this);

        tagLegalLecture.setOnClickListener(this);
        tagLegalConsult.setOnClickListener(this);
        tagMediation.setOnClickListener(this);
        tagTraining.setOnClickListener(this);
        tagMaterialDistribution.setOnClickListener(this);
        tagLegalAssistance.setOnClickListener(this);
        tagDraftDocument.setOnClickListener(this);
        tagPerfectSystem.setOnClickListener(this);
        tagOther.setOnClickListener(this);

        publishButton.setOnClickListener(this);

        // Reads mode once; calling setMode after this point does not change these labels.
        if (mode == 0) {
            topBar.setCenterText("发布行程");
            topBar.setBackVisible(false);
            topBar.setRightVisible(false);
            publishButton.setText("发布行程");
        } else {
            topBar.setCenterText("行程详情");
            topBar.setBackVisible(true);
            topBar.setRightVisible(true);
            topBar.setRightText("取消行程");
            publishButton.setText("修改行程");
        }

        // Each tag holds a 1-based position that buildTagMask writes into the mask string.
        tagLegalLecture.setTag(1);
        tagLegalConsult.setTag(2);
        tagMediation.setTag(3);
        tagTraining.setTag(4);
        tagMaterialDistribution.setTag(5);
        tagLegalAssistance.setTag(6);
        tagDraftDocument.setTag(7);
        tagPerfectSystem.setTag(8);
        tagOther.setTag(9);

        tagViews.add(tagLegalLecture);
        tagViews.add(tagLegalConsult);
        tagViews.add(tagMediation);
        tagViews.add(tagTraining);
        tagViews.add(tagMaterialDistribution);
        tagViews.add(tagLegalAssistance);
        tagViews.add(tagDraftDocument);
        tagViews.add(tagPerfectSystem);
        tagViews.add(tagOther);

        // Runs after the banner views are looked up, because it may change their text and
        // visibility.
        updateAuditState();
    }

    /**
     * Maps the state "0" to hiding the banner and "1" or "2" to showing one of two messages; any
     * other value leaves the banner as the layout defines it.
     */
    private void updateAuditState() {
        String auditState = "";
        if ("0".equals(auditState)) {
            auContainerHidden = true;
            auContainer.setVisibility(View.GONE);
        } else if ("1".equals(auditState)) {
            auContainerHidden = false;
            auMessage = "您的信息已提交审核，待审核通过后可发布行程";
            auMessageView.setText(auMessage);
            auContainer.setVisibility(View.VISIBLE);
        } else if ("2".equals(auditState)) {
            auContainerHidden = false;
            auMessage = "您的信息未通过审核，不能发布行程";
            auMessageView.setText(auMessage);
            auContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans every character of the mask without stopping early and returns true if any character
     * is '1'; for example, "000010000000" gives true, and an empty string gives false.
     */
    private static boolean hasSelectedTag(String tagMask) {
        boolean hasSelected = false;
        for(int i =0; i < tagMask.length(); i++) {
            if ("1".equals(String.valueOf(tagMask.charAt(i)))) {
                hasSelected = true;
            }
        }
        return hasSelected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_au:
                // Only hides the banner; auContainerHidden is not updated here.
                auContainer.setVisibility(View.GONE);
                break;
            case R.id.input_time:
                showDatePicker();
                break;
            case R.id.text_view_publish:
                submitTrip();
                break;
            // All nine tag ids share one handler, which finds the clicked view in tagViews; ids
            // not listed in this switch are ignored.
            case R.id.text_view_tag_daixiewenzhu:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_fafangziliao:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_falvjiangzuo:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_falvyuanzhu:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_falvzixun:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_peixungugan:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_qita:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_tiaojiejiufen:
                toggleTagSelection(v);
                break;
            case R.id.text_view_tag_wanshanzhidu:
                toggleTagSelection(v);
                break;
        }
    }

    private void showDatePicker() {
        showDatePickerDialog();
    }

    private void showDatePickerDialog() {
        // The date dialog opens on today's date every time, not on the date picked earlier.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 创建并显示日期选择器对话框
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 这里处理用户选择的日期
                tripDate.setYear(year - 1900);
                // Both the picker and Date use 0-based months, so the value passes through
                // unchanged.
                tripDate.setMonth(monthOfYear);
                tripDate.setDate(dayOfMonth);
                tripDate.setHours(0);
                tripDate.setMinutes(0);
                tripDate.setSeconds(0);
                showTimePickerDialog();
            }
        }, year, month, day);
        datePickerDialog.show();
    }


    private void showTimePickerDialog() {
        // The time dialog opens on the current clock time in 24-hour format.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // 这里处理用户选择的时间
                tripDate.setHours(hourOfDay);
                tripDate.setMinutes(minuteOfHour);
                tripDate.setSeconds(0);
                // This text is the only source of the trip time. submitTrip reads it back, and
                // updateTrip and publishTrip parse it again.
                timeText.setText(DateUtils.formatDate(tripDate, "yyyy-MM-dd HH:mm"));
                // The new text colour marks the field as filled.
                timeText.setTextColor(getContext().getResources().getColor(R.color.colorInputEditTextColor));
            }
        }, hour, minute, true); // true 表示24小时制
        timePickerDialog.show();
    }

    /**
     * Builds a 12-character mask of '0' characters. Each selected tag k from 1 to 8 sets the
     * character at index k-1, and tag 9 sets the last character, at index 11. For example, tags 2
     * and 9 give "010000000001". The HashSet order does not matter, because each tag writes only
     * its own position. A view with a null tag is skipped.
     */
    private String buildTagMask() {
        String tagMask = "000000000000";
        Iterator<View> it = selectedTags.iterator();
        while(it.hasNext()) {
            View v = it.next();
            Integer tagBitPositon = (Integer)v.getTag();
            if (tagBitPositon == null) {
                continue;
            }
            if (tagBitPositon != 9) {
                // Strings are immutable, so the mask is rebuilt as a prefix, "1" and a suffix; for
                // k = 2 this is "0" + "1" + the remaining ten characters.
                tagMask = tagMask.substring(0, tagBitPositon - 1) + "1" + tagMask.substring(tagBitPositon, tagMask.length());
            } else {
                tagMask = tagMask.substring(0, tagMask.length() - 1) + "1";
            }
            tagMask.charAt(tagBitPositon - 1);
        }
        return tagMask;
    }

    /**
     * Runs from the publish button and again from a reverse-geocode callback. The checks run in
     * order: topic, time, tags, then location. The first failure shows a toast and returns without
     * a request.
     */
    private void submitTrip() {
        String topic = topicInput.getContent().trim();
        if (TextUtils.isEmpty(topic)) {
            ToastUtils.show(getContext(), "请输入行程主题");
            return;
        }

        // The text is empty until the time dialog confirms, so picking only a date still fails
        // this check.
        String time = timeText.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.show(getContext(), "请输入行程时间");
            return;
        }

        String tagMask = buildTagMask();
        if (!hasSelectedTag(tagMask)) {
            ToastUtils.show(getContext(), "请选择标签");
            return;
        }

        // Reached when no point has been selected. Instead of publishing now, a lookup is sent for
        // the current fix and it resubmits when the answer arrives. With no fix yet (both
        // sentinels start at -2001), or after 10 attempts, an alert is shown instead.
        if (selectedLatLng == null) {
            if (geocodeAttempts < 10 && currentLatitude > -2000.0 && currentLongitude > -2000.0) {
                reverseGeocode(new LatLng(currentLatitude, currentLongitude), true);
            } else {
                DialogUtils.showDialog(getContext(), "提示", "无法获取位置信息，请为此App开启GPS权限", "好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
            return;
        }

        // In edit mode a missing tripNo shows a toast and sends nothing.
        if (mode == 0) {
            publishTrip(topic, tagMask, time);
        } else {
            if (!TextUtils.isEmpty(tripNo)) {
                updateTrip(topic, tagMask, time, tripNo);
            } else {
                ToastUtils.show(getContext(), "错误: TripNo 为空");
            }
        }
    }

    /**
     * Same body as publishTrip, plus tripNo, under tranCode "LAW0211".
     */
    private void updateTrip(String topic, String tagMask, String time, String tripNo) {
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(getContext());

        // The true argument makes fastjson keep insertion order, so the two toJSONString calls
        // below produce the same string and the signature matches the body that is sent.
        JSONObject requestJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);
        headJson.put("busDate", busDate);
        headJson.put("tranCode", "LAW0211");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        String lawId = UserSession.getInstance().getUserId(getContext());
        // Falls back to the last location fix when no point has been selected.
        String tripLongitude = selectedLatLng == null ? String.valueOf(currentLongitude) : String.valueOf(selectedLatLng.longitude);
        String tripLatitude = selectedLatLng == null ? String.valueOf(currentLatitude) : String.valueOf(selectedLatLng.latitude);
        String tripPro = province;
        String tripCity = city;
        String tripDistrict = district;
        String tripArea = addressInput.getContent();
        String tripDoor = addressDetailInput.getContent();
        // Parses the "yyyy-MM-dd HH:mm" text written by the time dialog, then splits it into
        // separate date and time strings with DateUtils.
        Date tripDate = DateUtils.parseDate(time, DateUtils.minuteDateTimeFormat);
        String tripDateStr = DateUtils.formatDate(tripDate);
        String tripTime = DateUtils.formatTime(tripDate);

        bodyJson.put("lawId", lawId);
        bodyJson.put("tripName", topic);
        bodyJson.put("tripType", tagMask);
        bodyJson.put("tripLongitude", tripLongitude);
        bodyJson.put("tripLatitude", tripLatitude);
        bodyJson.put("tripPro", tripPro);
        bodyJson.put("tripCity", tripCity);
        bodyJson.put("tripDistrict", tripDistrict);
        bodyJson.put("tripArea", tripArea);
        bodyJson.put("tripDate", tripDateStr);
        bodyJson.put("tripTime", tripTime);
        bodyJson.put("tripNo", tripNo);
        bodyJson.put("tripDoor", tripDoor);

        requestJson.put("head", headJson);
        requestJson.put("body", bodyJson);
        // The signature covers the exact serialized request and is keyed by the session token; the
        // HTTP call sends both with the body.
        String signature = SignUtils.sign(requestJson.toJSONString(), token);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toJSONString());
        LawyerHttp.getInstance().updateTrip(createUpdateCallback(), token, signature, body);
    }

    /**
     * Same body as updateTrip, but without tripNo and under tranCode "USR0210".
     */
    private void publishTrip(String topic, String tagMask, String time) {
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(getContext());

        JSONObject requestJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);
        headJson.put("busDate", busDate);
        // Only this transaction code and the absence of tripNo distinguish this request from an
        // update.
        headJson.put("tranCode", "USR0210");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        String lawId = UserSession.getInstance().getUserId(getContext());
        String tripLongitude = selectedLatLng == null ? String.valueOf(currentLongitude) : String.valueOf(selectedLatLng.longitude);
        String tripLatitude = selectedLatLng == null ? String.valueOf(currentLatitude) : String.valueOf(selectedLatLng.latitude);
        String tripPro = province;
        String tripCity = city;
        String tripDistrict = district;
        String tripArea = addressInput.getContent();
        String tripDoor = addressDetailInput.getContent();
        Date tripDate = DateUtils.parseDate(time, DateUtils.minuteDateTimeFormat);
        String tripDateStr = DateUtils.formatDate(tripDate);
        String tripTime = DateUtils.formatTime(tripDate);

        bodyJson.put("lawId", lawId);
        bodyJson.put("tripName", topic);
        bodyJson.put("tripType", tagMask);
        bodyJson.put("tripLongitude", tripLongitude);
        bodyJson.put("tripLatitude", tripLatitude);
        bodyJson.put("tripPro", tripPro);
        bodyJson.put("tripCity", tripCity);
        bodyJson.put("tripDistrict", tripDistrict);
        bodyJson.put("tripArea", tripArea);
        bodyJson.put("tripDate", tripDateStr);
        bodyJson.put("tripTime", tripTime);
        bodyJson.put("tripDoor", tripDoor);

        requestJson.put("head", headJson);
        requestJson.put("body", bodyJson);
        // If any put is added after this line, the signature and the body would be computed from
        // different content.
        String signature = SignUtils.sign(requestJson.toJSONString(), token);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toJSONString());
        LawyerHttp.getInstance().publishTrip(createPublishCallback(), token, signature, body);
    }

    /**
     * Only onNext gives feedback: success code "GRN00000" shows a success toast, and any other
     * code shows the server's errorMsg. A null response or head shows nothing. The fragment stays
     * open after a successful publish.
     */
    private Observer<PublishTripResponseJson> createPublishCallback() {
        return new Observer<PublishTripResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            private void handleResponse(PublishTripResponseJson response) {
                if (response != null && response.head != null) {
                    if ("GRN00000".equals(response.head.errorCode)) {
                        ToastUtils.show(getContext(), "发布成功");
                    } else {
                        ToastUtils.show(getContext(), "发布失败，" + response.head.errorMsg);
                    }
                }
            }

            @Override
            public void onNext(PublishTripResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Same handling as the publish callback, with update messages; a successful update also leaves
     * the fragment open.
     */
    private Observer<UpdateTripResponseJson> createUpdateCallback() {
        return new Observer<UpdateTripResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            private void handleResponse(UpdateTripResponseJson response) {
                if (response != null && response.head != null) {
                    if ("GRN00000".equals(response.head.errorCode)) {
                        ToastUtils.show(getContext(), "更新成功");
                    } else {
                        ToastUtils.show(getContext(), "更新失败，" + response.head.errorMsg);
                    }
                }
            }

            @Override
            public void onNext(UpdateTripResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Matches by identity in tagViews, so a view not in that list is ignored. Membership in
     * selectedTags is the selection state, and the colours and background only mirror it: white on
     * the filled style when selected, 0xFF333333 on the hollow style when not.
     */
    private void toggleTagSelection(View view) {
        Iterator<View> it = tagViews.iterator();
        while(it.hasNext()) {
            View v = it.next();
            if (v != view) {
                continue;
            }
            TextView tv = (TextView)v;
            if (selectedTags.contains(v)) {
                ((TextView)v).setTextColor(0xFF333333);
                tv.setBackgroundResource(R.drawable.selector_tag_hollow_btn);
                selectedTags.remove(v);
            } else {
                ((TextView) v).setTextColor(0xFFFFFFFF);
                tv.setBackgroundResource(R.drawable.selector_tag_btn);
                selectedTags.add(v);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null if onViewCreated never ran, so each MapView lifecycle forward checks for
        // null.
        EventBus.getDefault().unregister(this);
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The dialog is dismissed before the reference is dropped, so a dialog still showing is
        // not left open on a destroyed fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // MapView needs each host lifecycle call forwarded, here and in onPause and
            // onSaveInstanceState.
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Must be called before onViewCreated, because initViews and initMap both read mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Can be set at any time before an update or cancel is sent; both read the field when they
     * build their requests.
     */
    public void setTripNo(String tripNo) {
        this.tripNo = tripNo;
    }

    /**
     * Runs only when both coordinates are above the -2000 sentinel and the map exists. aMap.clear
     * removes every existing overlay first, so the map ends with exactly one marker at zoom 14.
     */
    private void showTripMarker() {
        if (tripLatitude > -2000 && tripLongitude > -2000) {
            LatLng latLng = new LatLng(tripLatitude, tripLongitude);
            if (aMap != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("行程坐标").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location));
                aMap.clear();
                aMap.addMarker(markerOptions);
            }
        }
    }

    private void cancelTrip() {
        // A missing network connection stops the request before any dialog is shown, so no
        // progress dialog is left waiting.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), "请开启网络");
            return;
        }

        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(getContext());

        JSONObject requestJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);
        headJson.put("busDate", busDate);
        headJson.put("tranCode", "LAW0212");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        bodyJson.put("lawId", UserSession.getInstance().getUserId(getContext()));
        bodyJson.put("tripNo", tripNo);
        // The status value "3" is sent as a string under tranCode "LAW0212"; tripNo is sent as
        // set, without a check.
        bodyJson.put("tripStt", "3");

        requestJson.put("head", headJson);
        requestJson.put("body", bodyJson);
        String signature = SignUtils.sign(requestJson.toJSONString(), token);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toJSONString());
        // The dialog opens before the request, and the cancel callback closes it on both success
        // and error.
        showProgressDialog("提示", "正在取消行程");
        LawyerHttp.getInstance().changeTripStatus(createCancelCallback(), token, signature, body);
    }

    /**
     * On success, EndTripEvent is posted; the subscriber in this fragment receives it and finishes
     * the hosting activity.
     */
    private Observer<TripChangeStatusResponseJson> createCancelCallback() {
        return new Observer<TripChangeStatusResponseJson>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            private void handleChangeStatusResponse(TripChangeStatusResponseJson response) {
                dismissProgressDialog();
                // Unlike publish and update, a null response or head here shows the failure toast.
                if (response != null && response.head != null && "GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.show(getContext(), "行程取消成功");
                    EventBus.getDefault().post(new EndTripEvent());
                } else {
                    ToastUtils.show(getContext(), "行程取消失败");
                }
            }

            @Override
            public void onNext(TripChangeStatusResponseJson response) {
                handleChangeStatusResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils.show(getContext(), "行程取消失败");
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Builds the indeterminate dialog once and reuses it, updating the title and content on each
     * call.
     */
    public void showProgressDialog(String title, String content) {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(getContext())
                    .progress(true, 0)
                    .build();
        }
        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setContent(content);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread; the check skips finishing when the fragment is detached or its
     * activity is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
