/*
 * A list row for a finished trip. bind copies a TripUser into the title, formatted time, address,
 * lawyer details and avatar, shows either a star rating or an evaluate link, and fills up to four
 * service tags. A tap on the row or on the evaluate link sends the stored trip's number to
 * RatingTripActivity, so bind must run before either is tapped. showRating, formatDateTime and
 * showTags are helpers called only from bind.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.main.activity.RatingTripActivity;
import cn.rentetix.client.net.bean.TripUser;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TripUserDoneItemView extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private TextView titleView;
    private TextView timeView;
    private TextView addressView;
    private TextView nameView;
    private TextView companyView;
    private TextView distanceView;
    private TextView evaluateView;
    /**
     * Container for the five star images; it is shown instead of the evaluate link when the trip
     * has been rated.
     */
    private View starsView;
    private ImageView star1,star2,star3,star4,star5;

    private AvatarImageView avatarView;
    private TripUser trip;
    private TextView tagView0;
    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;

    /**
     * The four tag views in slot order, which lets showTags fill them by index.
     */
    private ArrayList<TextView> tagViews = new ArrayList<TextView>();

    private Context context;

    public TripUserDoneItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_trip_user_done_item, this);

        rootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeView = (TextView) findViewById(R.id.text_view_time_detail);
        addressView = (TextView) findViewById(R.id.text_view_address);

        tagView0 = (TextView) findViewById(R.id.text_view_tag_0);
        tagView1 = (TextView) findViewById(R.id.text_view_tag_1);
        tagView2 = (TextView) findViewById(R.id.text_view_tag_2);
        tagView3 = (TextView) findViewById(R.id.text_view_tag_3);

        nameView = (TextView) findViewById(R.id.text_view_name);
        companyView = (TextView) findViewById(R.id.text_view_company);
        distanceView = (TextView) findViewById(R.id.text_view_distance);
        evaluateView = (TextView) findViewById(R.id.text_view_pingjia);

        starsView = findViewById(R.id.view_stars);
        star1 = (ImageView) findViewById(R.id.image_view_rating_1);
        star2 = (ImageView) findViewById(R.id.image_view_rating_2);
        star3 = (ImageView) findViewById(R.id.image_view_rating_3);
        star4 = (ImageView) findViewById(R.id.image_view_rating_4);
        star5 = (ImageView) findViewById(R.id.image_view_rating_5);

        avatarView = (AvatarImageView) findViewById(R.id.avatar);

        tagViews.add(tagView0);
        tagViews.add(tagView1);
        tagViews.add(tagView2);
        tagViews.add(tagView3);

        rootView.setOnClickListener(this);
        evaluateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the row itself and the evaluate link lead to the same rating screen.
        switch (v.getId()) {
        case R.id.item_root:
            openRatingActivity();
            break;
        case R.id.text_view_pingjia:
            openRatingActivity();
            break;
        default :
            break;
        }
    }

    private void openRatingActivity() {
        Intent intent = new Intent(getContext(), RatingTripActivity.class);
        // The trip number is passed under the key Trip_No; a tap before bind throws a
        // NullPointerException here.
        intent.putExtra("Trip_No", trip.tripNo);
        getContext().startActivity(intent);
    }

    public void bind(TripUser trip) {
        this.trip = trip;
        titleView.setText(trip.tripName);
        // formatDateTime expects an 8-digit date and at least 4 time digits; shorter strings make
        // substring throw StringIndexOutOfBoundsException.
        timeView.setText(formatDateTime(trip.tripDate, trip.tripTime));

        // Area and door are joined with one space; a null part appears as the text null.
        addressView.setText(trip.tripArea+" " + trip.tripDoor);
        nameView.setText(trip.lawName);
        companyView.setText(trip.lawCompany);
        distanceView.setText(trip.distance);

        // The avatar URL is the server base URL plus the lawyer's relative head path, with the
        // default avatar as the placeholder.
        Glide
            .with(getContext())
            .load(ServerConfig.getRenteTixUrl() + trip.lawHead)
            .centerCrop()
            .crossFade().placeholder(R.drawable.icon_default_avatar)
            .into(avatarView);
        
        // Comparing from the literal means a null evaStt causes no exception and falls to the
        // not-rated branch.
        if("0".equals(trip.evaStt)){
            //已经评价过，显示分数
            showRating(trip.tripScore);
            starsView.setVisibility(View.VISIBLE);
            evaluateView.setVisibility(View.GONE);
        }else{
            //没有评价过， 点击进去评价
            starsView.setVisibility(View.GONE);
            evaluateView.setVisibility(View.VISIBLE);
        }

        // Tags are refreshed on every bind, so a reused row never keeps tags from an earlier trip.
        showTags(trip);
    }

    private void showRating(String rating) {
        // An empty or null score returns early and leaves the star images as they were, which in a
        // reused row may be an earlier trip's stars.
        if(TextUtils.isEmpty(rating)){
            //show nothing
            return;
        }
        // The score is scaled to tenths of a star and truncated: 3.5 gives 35, which shows three
        // full stars, the empty-star icon in slot four and nothing in slot five. Only multiples of
        // 5 from 0 to 50 match a case; other values, such as 37, change no star. A non-numeric
        // string makes Float.valueOf throw NumberFormatException.
        int score = (int)(Float.valueOf(rating)*10);

        // Each case fills whole stars with the full icon, uses the empty icon for a half step, and
        // clears the remaining slots so that no image stays from a previous binding.
        switch(score){
        case 0:
            star1.setImageDrawable(null);
            star2.setImageDrawable(null);
            star3.setImageDrawable(null);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 5:
            star1.setImageResource(R.drawable.icon_rating_star_empty);
            star2.setImageDrawable(null);
            star3.setImageDrawable(null);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 10:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageDrawable(null);
            star3.setImageDrawable(null);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 15:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_empty);     
            star3.setImageDrawable(null);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 20:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);   
            star3.setImageDrawable(null);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 25:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_empty);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 30:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_full);
            star4.setImageDrawable(null);
            star5.setImageDrawable(null);
            break;
        case 35:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_full);
            star4.setImageResource(R.drawable.icon_rating_star_empty);
            star5.setImageDrawable(null);
            break;
        case 40:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_full);
            star4.setImageResource(R.drawable.icon_rating_star_full);
            star5.setImageDrawable(null);
            break;
        case 45:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_full);
            star4.setImageResource(R.drawable.icon_rating_star_full);
            star5.setImageResource(R.drawable.icon_rating_star_empty);
            break;
        case 50:
            star1.setImageResource(R.drawable.icon_rating_star_full);
            star2.setImageResource(R.drawable.icon_rating_star_full);
            star3.setImageResource(R.drawable.icon_rating_star_full);
            star4.setImageResource(R.drawable.icon_rating_star_full);
            star5.setImageResource(R.drawable.icon_rating_star_full);
            break;
        }
        
    }

    private String formatDateTime(String date, String time){
        //format date: 20151112 to 2015.11.12
        //format time: 091230 to 09:12
        StringBuilder sb = new StringBuilder();
        // Characters 0 to 3, 4 to 5 and 6 to 7 of the date become the year, month and day;
        // anything after the eighth character is ignored.
        String y = date.substring(0,4);
        String m = date.substring(4, 6);
        String d = date.substring(6,8);

        sb.append(y);
        sb.append(".");
        sb.append(m);
        sb.append(".");
        sb.append(d);
        sb.append(" ");

        // Only hours and minutes are taken, so the seconds in 091230 are dropped.
        String hour = time.substring(0,2);
        String min = time.substring(2,4);

        sb.append(hour);
        sb.append(":");
        sb.append(min);

        return sb.toString();
    }

    
    private void showTags(TripUser trip){
        // The bus type string is a row of flag characters; a null value throws at length().
        String ss = trip.tripBusType;

        ArrayList<String> tags = new ArrayList<String>();
        
        int cnt = ss.length();
        char c; 
        for (int i = 0; i < cnt; i++) {
            // 这里的条件是当你某个位置的值是 1 的时候 做你想要的操作
            c = ss.charAt(i);
            
            if ('1' == c) {
                // A '1' at index i within the first eight positions adds the service name looked
                // up with key i + 1; for example, 01100000 gives the names for 2 and 3. Positions
                // from 8 onward add nothing.
                if (i < 8) {
                    // The StringBuffer and parseInt round trip simply yields i + 1.
                    StringBuffer sb = new StringBuffer(String.valueOf(i + 1));
                    int value = Integer.parseInt(sb.toString());
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(value));
                } else if (i == cnt - 1) {
                }
            }
        }

        // All four slots are hidden first, using INVISIBLE so the row keeps its layout, and then
        // only the slots in use are shown again.
        tagView0.setVisibility(View.INVISIBLE);
        tagView1.setVisibility(View.INVISIBLE);
        tagView2.setVisibility(View.INVISIBLE);
        tagView3.setVisibility(View.INVISIBLE);

        // At most four tags fit; any beyond the fourth are dropped, and the rest keep the order of
        // their flags.
        int tagCnt = tags.size() > 4 ? 4 : tags.size();

        for (int i = 0; i < tagCnt; i++) {
            tagViews.get(i).setText(tags.get(i));
            tagViews.get(i).setVisibility(View.VISIBLE);
        }
        
    }

}
