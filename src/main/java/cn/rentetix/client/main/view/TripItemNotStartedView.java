/*
 * Renders one not-yet-started trip from a TripUser. bind fills the title, formatted date and time,
 * area, lawyer name and company, and distance, turns the business-type flags into up to four tags,
 * and loads the lawyer avatar with Glide. The row and the sign-up text both register this view as
 * their click listener, but onClick takes no action for either id. Unlike the user-side list item,
 * it has no signed-up state to toggle, and the distance is shown without formatting.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.net.bean.TripUser;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

public class TripItemNotStartedView extends RelativeLayout implements View.OnClickListener{
   private View itemRootView;
   private TextView titleView;
   private TextView timeDetailView;
   private TextView addressView;
   private TextView tagView0;
   private TextView tagView1;
   private TextView tagView2;
   private TextView tagView3;
   private TextView nameView;
   private TextView distanceView;
   private TextView companyView;
   private TextView baomingView;
   private AvatarImageView avatarView;

    private ArrayList<TextView> tagViews = new ArrayList<TextView>();
    private TripUser trip;
    private Context context;

    public TripItemNotStartedView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout into this RelativeLayout itself, so the lookups below search its
        // freshly added children.
        inflate(context, R.layout.view_trip_item_not_started, this);
        itemRootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeDetailView = (TextView) findViewById(R.id.text_view_time_detail);
        addressView = (TextView) findViewById(R.id.text_view_address);
        tagView0 = (TextView) findViewById(R.id.text_view_tag_0);
        tagView1 = (TextView) findViewById(R.id.text_view_tag_1);
        tagView2 = (TextView) findViewById(R.id.text_view_tag_2);
        tagView3 = (TextView) findViewById(R.id.text_view_tag_3);
        nameView = (TextView) findViewById(R.id.text_view_name);
        distanceView = (TextView) findViewById(R.id.text_view_distance);
        companyView = (TextView) findViewById(R.id.text_view_company);
        baomingView = (TextView) findViewById(R.id.text_view_baoming);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);


        // Keeps the tag views in display order so bindTags can address them by index.
        tagViews.add(tagView0);
        tagViews.add(tagView1);
        tagViews.add(tagView2);
        tagViews.add(tagView3);

        // Registering a listener also makes both views clickable, even though onClick acts on
        // neither.
        itemRootView.setOnClickListener(this);
        baomingView.setOnClickListener(this) ;
    }

    @Override
    public void onClick(View v) {
        // 点击暂不处理
        switch (v.getId()){
            // Every id, including item_root and text_view_baoming, reaches only this default
            // branch, so taps are consumed without effect.
            default:
                break;
        }
    }


    public void bind(TripUser trip) {
        this.trip = trip;
        titleView.setText(trip.tripName);
        timeDetailView.setText(formatTime(trip.tripDate, trip.tripTime));
        addressView.setText(trip.tripArea);

        nameView.setText(trip.lawName);


        // The distance goes straight into the view with no DistanceFormatter step, so its text
        // appears exactly as held in the TripUser.
        distanceView.setText(trip.distance);



        companyView.setText(trip.lawCompany);

        bindTags(trip);
        // 绑定头像
        Glide.with(getContext()).load(ServerConfig.getRenteTixUrl()+trip.lawHead).placeholder(R.drawable.icon_default_avatar).centerCrop().crossFade().into(avatarView);
    }

    /**
     * 把活动日期和时间格式化为 yyyy-MM-dd HH:mm
     */

    private String formatTime( String startTime,  String endTime) {
        // tripDate and tripTime arrive as startTime and endTime; DateUtils.parseDateTime combines
        // them into a single Date before formatting.
        Date star = DateUtils.parseDateTime(startTime,endTime);
        String text1 = DateUtils.formatDate(star, "yyyy-MM-dd HH:mm");
        return text1;
    }

    /**
     * 标签的显示，最多显示4个
     */
    private void bindTags(TripUser trip) {

        String tripBusType = trip.tripBusType;

        ArrayList<String> tags = new ArrayList<String>();
        // Flags are read by position, and only a '1' at index 0 to 7 adds a tag, looked up under
        // key i+1. For "10000000011", index 0 gives the name for key 1, and the flags at indices 9
        // and 10 add nothing. tripBusType must be non-null since its length is read.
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


        // All slots are hidden before refilling, so a rebind with fewer tags leaves no earlier
        // text visible; INVISIBLE keeps their layout space.
        tagView0.setVisibility(View.INVISIBLE);
        tagView1.setVisibility(View.INVISIBLE);
        tagView2.setVisibility(View.INVISIBLE);
        tagView3.setVisibility(View.INVISIBLE);

        // Caps the display at four: extra matches beyond the fourth in flag order are dropped, and
        // zero matches leaves every slot hidden.
        int loop = tags.size() > 4 ? 4 : tags.size();
        for (int i = 0; i < loop; i++) {
            tagViews.get(i).setText(tags.get(i));
            tagViews.get(i).setVisibility(View.VISIBLE);
        }
    }
}
