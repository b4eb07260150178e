/*
 * Renders one trip in the user-facing list. bind copies a TripForUser's name, formatted date and
 * time, area, lawyer name and company, and formatted distance into the inflated child views. It
 * loads the lawyer avatar with Glide, turns the trip's business-type flags into up to four tags,
 * and shows either a signed-up marker or a sign-up button depending on signStt. The bound trip is
 * kept so clicks can use its tripNo: tapping the row posts a MyTripModifyActivityEvent on the
 * default EventBus, and tapping the sign-up button opens a UserSignDialog, so bind must run before
 * any click is handled.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.util.DistanceFormatter;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.event.MyTripModifyActivityEvent;
import cn.rentetix.client.main.dialog.UserSignDialog;
import cn.rentetix.client.net.bean.TripForUser;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

// 用户侧的活动列表项
public class TripItemForUserView extends RelativeLayout implements View.OnClickListener{

   private View itemRootView;
   private TextView titleView;
   private TextView timeDetailView;
   private TextView addressView;

   private TextView tagView0;
   private TextView tagView1;
   private TextView tagView2;
   private TextView tagView3;
   private TextView distanceView;
   private TextView nameView;
   private TextView companyView;
   private TextView baomingView;

    private View hasBaomingView;
   private View baomingDividerView;

   private AvatarImageView avatarView;

    /**
     * Holds the four tag views in display order; bindTags fills them by index, so the i-th parsed
     * tag lands in tagViews.get(i).
     */
    private ArrayList<TextView> tagViews = new ArrayList<TextView>();
    /**
     * Set by bind and read by both click handlers for tripNo, so it must be non-null before the
     * row or the sign-up button is tapped.
     */
    private TripForUser trip;
    private Context context;

    public TripItemForUserView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout into this RelativeLayout itself, which is why every findViewById
        // below finds the inflated children directly.
        inflate(context, R.layout.view_trip_item_for_user, this);
        itemRootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeDetailView = (TextView) findViewById(R.id.text_view_time_detail);
        addressView = (TextView) findViewById(R.id.text_view_address);
        tagView0 = (TextView) findViewById(R.id.text_view_tag_0);
        tagView1 = (TextView) findViewById(R.id.text_view_tag_1);
        tagView2 = (TextView) findViewById(R.id.text_view_tag_2);
        tagView3 = (TextView) findViewById(R.id.text_view_tag_3);
        distanceView = (TextView) findViewById(R.id.text_view_distance);
        nameView = (TextView) findViewById(R.id.text_view_name);
        companyView = (TextView) findViewById(R.id.text_view_company);
        baomingView = (TextView) findViewById(R.id.text_view_baoming);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        hasBaomingView = findViewById(R.id.text_view_has_baoming);
        baomingDividerView = findViewById(R.id.text_view_has_baoming_divider);

        tagViews.add(tagView0);
        tagViews.add(tagView1);
        tagViews.add(tagView2);
        tagViews.add(tagView3);

        // The row and the sign-up text share this view as their listener; onClick tells them apart
        // by view id.
        itemRootView.setOnClickListener(this);
        baomingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_root:
                postTripModifyEvent();
                break;
            case R.id.text_view_baoming:
                showRequirementDialog();
                break;
        }
    }

    /*
        弹出本次活动的需求选择框
     */
    private void showRequirementDialog(){
        // Only the tripNo is passed on, and choosing a requirement happens inside the dialog; this
        // method itself does not change the signed-up views, which follow signStt at the next
        // bind.
        new UserSignDialog.Builder(getContext())
                .setTitle("选择本次活动您的需求")
                .setTripNo(trip.tripNo)
                .create().show();

    }


    private void postTripModifyEvent() {
        // Posts on the default bus, so any subscriber registered for MyTripModifyActivityEvent
        // reacts; this view neither waits for nor sees the outcome.
        EventBus.getDefault().post(new MyTripModifyActivityEvent( trip.tripNo));
    }



    public void bind(TripForUser trip) {
        this.trip = trip;   // 保存trip供报名时使用


        titleView.setText(trip.tripName);
        timeDetailView.setText(formatTime(trip.tripDate, trip.tripTime));
        addressView.setText(trip.tripArea);
        nameView.setText(trip.lawName);
        distanceView.setText(DistanceFormatter.formatDistance(trip.distance));
        companyView.setText(trip.lawCompany);

        bindTags(trip);
        // 绑定头像
        Glide.with(getContext()).load(ServerConfig.getRenteTixUrl()+trip.lawHead).placeholder(R.drawable.icon_default_avatar).centerCrop().crossFade().into(avatarView);


        // Comparing from the constant side sends a null signStt to the else branch, showing the
        // sign-up button instead of throwing; every value other than "0" is treated the same way.
        if ( "0".equals(trip.signStt) ){
           // 已经报名
            hasBaomingView.setVisibility(View.VISIBLE);
            baomingDividerView.setVisibility(View.VISIBLE);
            baomingView.setVisibility(View.GONE);
        }else {
            hasBaomingView.setVisibility(View.GONE);
            baomingDividerView.setVisibility(View.GONE);
            baomingView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 把活动日期和时间格式化为 yyyy-MM-dd HH:mm
     */
    private String formatTime(String startTime, String endTime) {
        // tripDate and tripTime arrive as the startTime and endTime parameters;
        // DateUtils.parseDateTime joins them into one Date before it is rendered.
        Date star = DateUtils.parseDateTime(startTime, endTime);
        String text1 = DateUtils.formatDate(star, "yyyy-MM-dd HH:mm");
        return text1;
    }


    /**
     * 标签的显示，最多显示4个
     */
    private void bindTags(TripForUser trip) {

        String tripBusType = trip.tripBusType;

        ArrayList<String> tags = new ArrayList<String>();
        // Each character of tripBusType is a flag read by position: a '1' at index i below 8 adds
        // the service name stored under key i+1. For "01100001", indices 1, 2 and 7 match, giving
        // the names for keys 2, 3 and 8, while a '1' at index 8 or later adds nothing. tripBusType
        // must be non-null because its length is read.
        for (int i = 0 ; i < tripBusType.length(); i++ ){
            char c =  tripBusType.charAt(i);
            if (  '1' == c ){
                if (  i < 8 ){
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i+1));
                }
                else {
                    if ( i == tripBusType.length() -1 ){
                    }
                }
            }
        }


        // All four slots are hidden first, so a view bound again with fewer tags keeps no old text
        // showing; INVISIBLE rather than GONE keeps the row's layout space fixed.
        tagView0.setVisibility(View.INVISIBLE);
        tagView1.setVisibility(View.INVISIBLE);
        tagView2.setVisibility(View.INVISIBLE);
        tagView3.setVisibility(View.INVISIBLE);

        // At most four names are shown, one per slot: with six matches only the first four in flag
        // order appear, and with none every slot stays invisible.
        int loop = tags.size() > 4 ? 4 : tags.size();

        for (int i = 0; i < loop; i++) {
            tagViews.get(i).setText(tags.get(i));
            tagViews.get(i).setVisibility(View.VISIBLE);
        }
    }


}
