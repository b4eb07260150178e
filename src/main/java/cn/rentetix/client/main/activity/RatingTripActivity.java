/*
 * Shows one trip's details and lets the user submit a one-to-five star score for it. onCreate
 * reads the trip number from the intent and, after a short delay, binds the views and requests the
 * trip detail. bindTripDetail stores the response body in tripDetail, fills the screen and sets
 * the starting score. Star taps change the shared rating field, and submitRating sends that score.
 * Submission works only once a detail load has succeeded. Both requests build an ordered head/body
 * JSON, sign it with the session token, and reach the UI through RxJava Observers.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.os.Bundle;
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
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.event.RateTripEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerTripDetailResponseJson;
import cn.rentetix.client.net.json.RateTripResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for the five star images and the submit button itself, so onClick dispatches on
 * view id.
 */
public class RatingTripActivity extends BaseActivity implements View.OnClickListener
{
    private CommonTopBarView topBar;

    private TextView titleView;
    private TextView timeView;

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView companyView;
    private TextView distanceView;
    private TextView addressView;
    private TextView tagView0;
    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;

    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;

    private TextView lectureCountView;
    private TextView consultCountView;
    private TextView mediationCountView;
    private TextView trainingCountView;
    private TextView materialCountView;
    private TextView aidCountView;
    private TextView draftCountView;
    private TextView ruleCountView;

    private TextView enrollButton;

    /**
     * Stays null until bindTripDetail accepts a response with the success code. submitRating
     * refuses to send while it is null.
     */
    private LawyerTripDetailResponseJson.Body tripDetail;

    /**
     * Read once in onCreate. It goes into both the detail request and the rating request body.
     */
    private String tripNo;
    /**
     * The four tag views in display order: index 0 is the first tag shown. showTags fills them by
     * index, so the order of the adds in initViews matters.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();

    /**
     * With an empty trip number the page only shows a toast and never looks up its views or loads
     * anything, so every view field stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_rating);

        tripNo = getIntent().getStringExtra("Trip_No");
        if (TextUtils.isEmpty(tripNo))
        {
            ToastUtils.show(this, "tripNo 为空");
        }
        else
        {
            // The view lookup and the detail request run 400 ms after onCreate, on the decor
            // view's queue. initViews must come first because bindTripDetail writes straight into
            // the fields it sets.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RatingTripActivity.this.initViews();
                    RatingTripActivity.this.loadTripDetail();
                }
            }, 400);
        }
    }

    /**
     * Caches every view in a field and registers this activity as click listener for the stars and
     * the submit button.
     */
    private void initViews()
    {
        this.topBar = (CommonTopBarView)this.findViewById(R.id.v_top_bar);
        // Only the back action does anything: it closes the page without submitting. The other bar
        // callbacks are left empty.
        this.topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                RatingTripActivity.this.finish();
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
        this.topBar.setCenterText("评价");

        this.titleView = (TextView)this.findViewById(R.id.text_view_title);
        this.timeView = (TextView)this.findViewById(R.id.text_view_time_detail);

        this.avatarView = (AvatarImageView)this.findViewById(R.id.avatar);
        this.nameView = (TextView)this.findViewById(R.id.text_view_name);
        this.companyView = (TextView)this.findViewById(R.id.text_view_company);
        this.distanceView = (TextView)this.findViewById(R.id.text_view_distance);
        this.addressView = (TextView)this.findViewById(R.id.text_view_address);
        this.tagView0 = (TextView)this.findViewById(R.id.text_view_tag_0);
        this.tagView1 = (TextView)this.findViewById(R.id.text_view_tag_1);
        this.tagView2 = (TextView)this.findViewById(R.id.text_view_tag_2);
        this.tagView3 = (TextView)this.findViewById(R.id.text_view_tag_3);
        tagViews.add(tagView0);
        tagViews.add(tagView1);
        tagViews.add(tagView2);
        tagViews.add(tagView3);

        this.lectureCountView = (TextView)this.findViewById(R.id.text_view_fazhijiangzuo);
        this.consultCountView = (TextView)this.findViewById(R.id.text_view_falvzixun);
        this.mediationCountView = (TextView)this.findViewById(R.id.text_view_tiaojiejiufen);
        this.trainingCountView = (TextView)this.findViewById(R.id.text_view_peixungugan);
        this.materialCountView = (TextView)this.findViewById(R.id.text_view_fafangziliao);
        this.aidCountView = (TextView)this.findViewById(R.id.text_view_falvyuanzhu);
        this.draftCountView = (TextView)this.findViewById(R.id.text_view_daixiewenshu);
        this.ruleCountView = (TextView)this.findViewById(R.id.text_view_wanshancunjuzhidu);

        // All five stars share onClick. Each one sets the score to its own position, not a toggle,
        // so tapping star 3 always gives "3".
        this.star1View = (ImageView)this.findViewById(R.id.image_view_rating_1);
        this.star2View = (ImageView)this.findViewById(R.id.image_view_rating_2);
        this.star3View = (ImageView)this.findViewById(R.id.image_view_rating_3);
        this.star4View = (ImageView)this.findViewById(R.id.image_view_rating_4);
        this.star5View = (ImageView)this.findViewById(R.id.image_view_rating_5);
        this.star1View.setOnClickListener(this);
        this.star2View.setOnClickListener(this);
        this.star3View.setOnClickListener(this);
        this.star4View.setOnClickListener(this);
        this.star5View.setOnClickListener(this);

        // Stays in the layout's default visibility until bindTripDetail shows or hides it from the
        // evaluation status.
        this.enrollButton = (TextView)this.findViewById(R.id.text_view_baoming);
        this.enrollButton.setOnClickListener(this);

    }

    /**
     * Star clicks write the shared rating field before redrawing, so a later submit sends the last
     * star tapped. The submit button reads that field through getRating.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.image_view_rating_1:
                rating = "1";
                showRating(rating);
                break;

            case R.id.image_view_rating_2:
                rating = "2";
                showRating(rating);
                break;

            case R.id.image_view_rating_3:
                rating = "3";
                showRating(rating);
                break;

            case R.id.image_view_rating_4:
                rating = "4";
                showRating(rating);
                break;

            case R.id.image_view_rating_5:
                rating = "5";
                showRating(rating);
                break;

            case R.id.text_view_baoming:
                // 发起评价
                submitRating();
                break;

            default:
                break;
        }
    }


    /**
     * The score that is drawn and submitted, kept as a string such as "4" or "4.5". It starts at
     * "5" and is overwritten by the server's tripScore when the detail binds.
     */
    private String rating = "5";

    /**
     * 根据评分显示星级
     * @param rating
     */
    private void showRating(String rating)
    {
        // A null or empty score, for example a missing tripScore, leaves the stars as they are.
        if (TextUtils.isEmpty(rating))
        {
            return;
        }

        // The score is scaled by ten and truncated, so only multiples of 0.5 match a case. Half
        // values round up: "2.5" becomes 25, which lights three stars. "0" darkens all five. A
        // value like "4.2" becomes 42, matches no case, and leaves the stars unchanged.
        int rating10 = (int)(Float.valueOf(rating) * 10);
        switch (rating10)
        {
            case 0:
                star1View.setImageResource(R.drawable.icon_rating_star_dark);
                star2View.setImageResource(R.drawable.icon_rating_star_dark);
                star3View.setImageResource(R.drawable.icon_rating_star_dark);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 5:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_dark);
                star3View.setImageResource(R.drawable.icon_rating_star_dark);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 10:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_dark);
                star3View.setImageResource(R.drawable.icon_rating_star_dark);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 15:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_dark);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 20:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_dark);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 25:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 30:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_dark);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 35:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_full);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 40:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_full);
                star5View.setImageResource(R.drawable.icon_rating_star_dark);
                break;

            case 45:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_full);
                star5View.setImageResource(R.drawable.icon_rating_star_full);
                break;

            case 50:
                star1View.setImageResource(R.drawable.icon_rating_star_full);
                star2View.setImageResource(R.drawable.icon_rating_star_full);
                star3View.setImageResource(R.drawable.icon_rating_star_full);
                star4View.setImageResource(R.drawable.icon_rating_star_full);
                star5View.setImageResource(R.drawable.icon_rating_star_full);
                break;
        }
    }

    /**
     * Returns the field as it is. It may still hold the server score if no star was tapped after
     * loading.
     */
    private String getRating()
    {
        return this.rating;
    }

    /**
     * 用户点击评价，提交评分
     */
    private void submitRating()
    {

        // Each guard shows a toast and returns before any dialog opens, so there is nothing to
        // dismiss on these paths.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if ( !hasNetwork )
        {
            ToastUtils.show(this, "请先开启网络");
            return;
        }

        // This guard also blocks submission when the detail load failed or returned a non-success
        // code, because bindTripDetail only sets tripDetail on success.
        if ( tripDetail == null )
        {
            ToastUtils.show(this, "未获取到行程信息，请重新进入此页面");
            return;
        }

        // 获取参数，评分、行程信息及用户信息
        String rating = getRating();
        // The business date and time are taken fresh for each request from the device clock.
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        // The true flag makes fastjson keep insertion order. toJSONString is called twice, once
        // for the signature and once for the body, and the two strings must match for the
        // signature to fit the sent bytes.
        JSONObject rootJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);

        headJson.put("busDate", busDate);
        headJson.put("tranCode", "USR0221");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        bodyJson.put("orderNo", tripDetail.orderNo);
        bodyJson.put("tripNo", tripNo);
        bodyJson.put("lawId", tripDetail.lawId);
        bodyJson.put("userId", UserSession.getInstance().getUserId(this));
        bodyJson.put("evaluateBranch", rating);
        bodyJson.put("evaluateContent", "无");

        rootJson.put("head", headJson);
        rootJson.put("body", bodyJson);

        // The signature covers the whole head-plus-body string and is keyed with the session
        // token. Both travel with the request as separate arguments next to the body.
        String sign = SignUtils.sign(rootJson.toJSONString(), token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                rootJson.toJSONString());

        // The progress dialog opened here is closed by the callback in both onError and
        // handleRateResponse.
        this.showMessageDialog("提示", "正在评价");

        // The observer is created new for each submit. Its results drive the dialog, the toasts
        // and the closing of the page.
        LawyerHttp.getInstance().rateTrip(this.createRateTripCallback(), token, sign, requestBody);

    }

    /**
     * 创建评价回调
     */
    private Observer<RateTripResponseJson> createRateTripCallback()
    {
        // onSubscribe ignores its Disposable, so nothing cancels the request if the page closes
        // first.
        return new Observer<RateTripResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(RateTripResponseJson rsp) {
                // Any delivered item, even one with a missing head, goes to handleRateResponse,
                // which closes the dialog before checking it.
                handleRateResponse(rsp);
            }

            @Override
            public void onError(Throwable error) {
                // Transport or parsing errors close the dialog and show a generic failure with no
                // server message.
                RatingTripActivity.this.dismissMessageDialog();
                ToastUtils.show(RatingTripActivity.this, "评价失败 ");
            }

            public void handleRateResponse(RateTripResponseJson rsp)
            {
                RatingTripActivity.this.dismissMessageDialog();

                // A response with no head counts as failure. With a head, only the exact success
                // code counts as success.
                if ( rsp != null && rsp.head != null )
                {
                    // On any other code the server's errorMsg is added to the failure toast.
                    if ( "GRN00000".equals(rsp.head.errorCode) )
                    {
                        // 成功
                        ToastUtils.show(RatingTripActivity.this, "评价成功");

                        // 发送评价成功通知
                        EventBus.getDefault().post(new RateTripEvent());
                        // The RateTripEvent is posted before finish, so subscribers such as a trip
                        // list can react after this page closes.
                        finish();
                    }
                    else
                    {
                        ToastUtils.show(RatingTripActivity.this, "评价失败 " + rsp.head.errorMsg);
                    }
                }
                else
                {
                    ToastUtils.show(RatingTripActivity.this, "评价失败 ");
                }
            }
        };
    }


    ///////// LOAD TRIP DETAIL ////
    /**
     * 加载行程详情
     */
    private void loadTripDetail()
    {
        // Unlike submitRating, this checks the network with the application context and shows no
        // progress dialog while loading.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this.getApplicationContext());
        if ( !hasNetwork )
        {
            ToastUtils.show(this, "请连接网络");
            return;
        }

        // 获取行程详情
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        JSONObject rootJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);

        headJson.put("busDate", busDate);
        // Same head layout as the rating request, with a different transaction code. The body
        // carries only the trip number and user id.
        headJson.put("tranCode", "USR0211");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        bodyJson.put("tripNo", tripNo);
        bodyJson.put("userId", UserSession.getInstance().getUserId(this));

        rootJson.put("head", headJson);
        rootJson.put("body", bodyJson);

        String sign = SignUtils.sign(rootJson.toJSONString(), token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                rootJson.toJSONString());

        // The result arrives through createTripDetailCallback and is bound in bindTripDetail.
        LawyerHttp.getInstance().getTripDetail(this.createTripDetailCallback(), token, sign, requestBody);
    }

    /**
     * onNext passes every response on to bindTripDetail, which decides whether it is usable.
     * onComplete and onSubscribe do nothing.
     */
    private Observer<LawyerTripDetailResponseJson> createTripDetailCallback()
    {
        return new Observer<LawyerTripDetailResponseJson>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LawyerTripDetailResponseJson rsp) {

            bindTripDetail(rsp);

            }

            @Override
            public void onError(Throwable e) {

                // On a transport error tripDetail stays null, so a later submit is refused with
                // its own toast.
                ToastUtils.show(RatingTripActivity.this.getApplicationContext(), "行程获取失败");
            }
        };
    }

    /**
     * Failed or non-success responses return without a message, leaving the layout's placeholder
     * content and the default score of "5".
     */
    private void bindTripDetail(LawyerTripDetailResponseJson rsp)
    {
        if ( rsp == null || rsp.head == null )
        {
            return;
        }

        if ( !"GRN00000".equals(rsp.head.errorCode) )
        {
            return;
        }

        // Stored before any view work, so submitRating can use orderNo and lawId from this body.
        this.tripDetail = rsp.body;

        this.titleView.setText(tripDetail.tripName);
        this.timeView.setText(formatTripTime(tripDetail.tripDate, tripDetail.tripTime));

        // lawHead is joined to the configured base URL, so the server is expected to send a path
        // relative to it. The placeholder shows until the image loads.
        Glide.with(RatingTripActivity.this).load(ServerConfig.getBaseUrl() + tripDetail.lawHead)
                .centerCrop()
                .crossFade()
                .placeholder(R.drawable.icon_default_avatar)
                .into(avatarView);

        this.nameView.setText(tripDetail.lawName);
        this.companyView.setText(tripDetail.lawCompany);
        this.addressView.setText(tripDetail.tripArea);

        showTags(tripDetail);
        showDetailCounts(tripDetail.detailNums);

        // The server score replaces any earlier star choice. If the user submits without tapping,
        // this value is what gets sent.
        this.rating = rsp.body.tripScore;
        showRating(rating);

        // Only evaStt "1" shows the submit button. Any other value, including null, hides it with
        // GONE so it takes no layout space.
        if ( "1".equals(rsp.body.evaStt) )
        {
            this.enrollButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.enrollButton.setVisibility(View.GONE);
        }

    }

    /**
     * Expects exactly eight pipe-separated numbers, one for each count view in a fixed order. For
     * example "3|12|1|0|40|2|5|1" shows "3次" in the first view and "1次" in the last.
     */
    private void showDetailCounts(String detailNums)
    {
        // split drops trailing empty strings, so "1|2|3|4|5|6|7|" yields seven parts and is
        // rejected by the length check.
        String[] detailCounts = detailNums.split("\\|");
        // With any other number of parts all eight views keep their previous text.
        if ( detailCounts == null || detailCounts.length != 8 )
        {
            return;
        }
        this.lectureCountView.setText(detailCounts[0] + "次");
        this.consultCountView.setText(detailCounts[1] + "人");
        this.mediationCountView.setText(detailCounts[2] + "次");
        this.trainingCountView.setText(detailCounts[3] + "人");
        this.materialCountView.setText(detailCounts[4] + "份");
        this.aidCountView.setText(detailCounts[5] + "件");
        this.draftCountView.setText(detailCounts[6] + "次");
        this.ruleCountView.setText(detailCounts[7] + "次");
    }

    /**
     * Reads tripBusType as a flag string: a '1' at position i adds the service name for key i+1
     * from ServerConfig.ServiceTypeNames.
     */
    private void showTags(LawyerTripDetailResponseJson.Body detail)
    {
        String busType = detail.tripBusType;
        ArrayList<String> serviceNames = new ArrayList<>();

        // For example "10100100" collects the names for keys 1, 3 and 6, in that order.
        for (int i = 0; i < busType.length(); ++i)
        {
            if ('1' == busType.charAt(i))
            {
                // Flags at position 8 or later add no name.
                if ( i < 8)
                {
                    serviceNames.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
                }
                else if ( i == busType.length() - 1 )
                {
                }
            }
        }

        // 重置为4个空标签
        tagView0.setVisibility(View.INVISIBLE);
        // INVISIBLE hides unused tags but keeps their space, so the visible tags keep their
        // positions in the row.
        tagView1.setVisibility(View.INVISIBLE);
        tagView2.setVisibility(View.INVISIBLE);
        tagView3.setVisibility(View.INVISIBLE);

        // 显示前4项业务标签
        int tagCnt = serviceNames.size() > 4 ? 4 : serviceNames.size();

        // At most four names are shown, the first four flags set. With two flags set, tags 0 and 1
        // show and tags 2 and 3 stay hidden.
        for (int i = 0; i < tagCnt; ++i)
        {
            tagViews.get(i).setText(serviceNames.get(i));
            tagViews.get(i).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Joins the separate date and time strings through DateUtils and shows them as
     * minutes-precision "yyyy-MM-dd HH:mm".
     */
    private String formatTripTime(String startDate, String startTime)
    {
        Date start = DateUtils.parseDateTime(startDate, startTime);

        String dPart = DateUtils.formatDate(start, "yyyy-MM-dd HH:mm");

        return dPart;
    }

}
