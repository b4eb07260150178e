/*
 * Shows a poster for the TripUser passed in the launching intent. It fills the avatar, the text
 * fields and up to three rows of service tags, and lets the user share a snapshot of the whole
 * container through ShareDialog. Filling and snapshotting both run in runnables posted to the
 * decor view, so they execute after onCreate in the order they were posted, and the snapshot is
 * taken once and kept in posterBitmap. The activity stays registered on EventBus from onCreate to
 * onDestroy. Each ShareSuccessEvent it receives, such as the one WXEntryActivity posts, sends a
 * signed share-record request through LawyerHttp whose reply is not used.
 */
package cn.rentetix.client.poster;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.account.dialog.ShareDialog;
import cn.rentetix.client.account.widget.TagTextView;
import cn.rentetix.client.common.AvatarLoader;
import cn.rentetix.client.common.DisplayUtils;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.event.ShareSuccessEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.bean.TripUser;
import cn.rentetix.client.net.json.RecordShareJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout containerLayout;
    private RelativeLayout bottomContainer;
    private RelativeLayout topContainer;
    private AvatarImageView avatarView;

    private TextView nameTextView;
    private TextView companyTextView;
    private TextView topicTextView;
    private TextView timeTextView;
    private TextView addressTextView;

    private LinearLayout tagLine1Layout;
    private LinearLayout tagLine2Layout;
    private LinearLayout tagLine3Layout;

    /**
     * Read once from the intent; when the extra is missing it is null, and fillTripInfo then
     * leaves the layout's own text in place.
     */
    private TripUser tripUser;

    /**
     * Snapshot of containerLayout taken on the first share tap and reused on later taps until
     * loadTripUser clears it.
     */
    private Bitmap posterBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_poster);
        EventBus.getDefault().register(this);
        // Views must be bound before loadTripUser, because the task it posts writes into these
        // fields.
        bindViews();
        loadTripUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void loadTripUser() {
        // A missing extra gives null; an extra of another Serializable type throws
        // ClassCastException here.
        tripUser = (TripUser) getIntent().getSerializableExtra("Trip_User");
        fillTripInfo();
        // Clearing after the fill task is queued means the next share tap captures fresh content
        // rather than an older snapshot.
        posterBitmap = null;
    }

    private void bindViews() {

        containerLayout = (RelativeLayout) findViewById(R.id.container);
        bottomContainer = (RelativeLayout) findViewById(R.id.mail_bottom_container);
        topContainer = (RelativeLayout) findViewById(R.id.mail_top_container);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);

        // Deferred so that getWidth() returns the measured width instead of 0, which it would
        // return before layout.
        bottomContainer.post(new Runnable() {
            @Override
            public void run() {

                int bgHeight = bottomContainer.getBackground().getIntrinsicHeight();
                int bgWidth = bottomContainer.getBackground().getIntrinsicWidth();

                int containerWidth = bottomContainer.getWidth();
                // Scales the background's intrinsic height by the width ratio to keep its aspect:
                // a 750x1000 drawable in a 1080-pixel-wide container gives 1000 * 1080 / 750 =
                // 1440. The float cast keeps the fraction until the final truncation.
                int containerHeight = (int) (((float) bgHeight) * containerWidth / bgWidth);

                // New params replace the ones from XML, so the alignment rules must be added
                // again; the width is 4 pixels less, which leaves 2 pixels each side once
                // centered.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        containerWidth - 4, containerHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                lp.bottomMargin = DisplayUtils.dp2px(PosterActivity.this, 52);

                bottomContainer.setLayoutParams(lp);
            }
        });

        nameTextView = (TextView) findViewById(R.id.text_view_name);
        companyTextView = (TextView) findViewById(R.id.text_view_company);
        topicTextView = (TextView) findViewById(R.id.text_view_topic);
        timeTextView = (TextView) findViewById(R.id.text_view_time);
        addressTextView = (TextView) findViewById(R.id.text_view_address);

        tagLine1Layout = (LinearLayout) findViewById(R.id.tag_container_line_1);
        tagLine2Layout = (LinearLayout) findViewById(R.id.tag_container_line_2);
        tagLine3Layout = (LinearLayout) findViewById(R.id.tag_container_line_3);

        findViewById(R.id.image_view_back).setOnClickListener(this);
        findViewById(R.id.image_view_share).setOnClickListener(this);
    }

    /**
     * Destroying the cache and toggling it off and on makes buildDrawingCache render what the
     * container shows now, not an earlier cache.
     */
    public Bitmap captureBitmap() {
        containerLayout.destroyDrawingCache();
        containerLayout.setDrawingCacheEnabled(false);
        containerLayout.setDrawingCacheEnabled(true);
        containerLayout.buildDrawingCache();
        return Bitmap.createBitmap(containerLayout.getDrawingCache());
    }

    private void fillTripInfo() {

        // Posted so the fill runs after onCreate has returned and every view field is bound.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                if (tripUser != null) {
                    AvatarLoader.load(PosterActivity.this, avatarView, tripUser.lawHead, R.drawable.icon_default_avatar);
                    nameTextView.setText(tripUser.lawName);
                    companyTextView.setText(tripUser.lawCompany);
                    topicTextView.setText(tripUser.tripName);
                    timeTextView.setText(formatDate(tripUser.tripDate));
                    addressTextView.setText(tripUser.tripArea);

                    fillTags();
                }
            }
        });
    }

    /**
     * Reads characters 0-3 as year, 4-5 as month and 6-7 as day, and Integer.valueOf drops leading
     * zeros, so "12340506" becomes "1234.5.6". Input shorter than eight characters throws
     * StringIndexOutOfBoundsException, and a non-numeric month or day throws
     * NumberFormatException.
     */
    private String formatDate(String tripDate) {
        String year = tripDate.substring(0, 4);
        String month = tripDate.substring(4, 6);
        String day = tripDate.substring(6, 8);
        StringBuilder stringBuilder = new StringBuilder()
                .append(year)
                .append(".")
                .append(Integer.valueOf(month))
                .append(".")
                .append(Integer.valueOf(day));
        return stringBuilder.toString();
    }

    private void fillTags() {
        // Rows are emptied first so a repeated fill does not stack duplicate tags.
        tagLine1Layout.removeAllViews();
        tagLine2Layout.removeAllViews();
        tagLine3Layout.removeAllViews();

        String tripBusType = tripUser.tripBusType;

        ArrayList<String> tagList = new ArrayList<>();
        // Each '1' in tripBusType selects a service name, and every other character is skipped.
        for (int i = 0; i < tripBusType.length(); i++) {
            if ('1' == tripBusType.charAt(i)) {
                // Positions 0 to 7 map to entries 1 to 8. A set position of 8 or more counts only
                // when it is the last character, and then maps to entry 9. For "100000001",
                // positions 0 and 8 give entries 1 and 9; in "1000000010", position 8 is not last
                // and is dropped.
                if (i < 8) {
                    tagList.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
                } else if (i == tripBusType.length() - 1) {
                    tagList.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(9));
                }
            }
        }

        // Three tags per row: tags 0-2 go to row 1, tags 3-5 to row 2, and the rest to row 3. With
        // at most nine tags possible, row 3 also holds at most three.
        for (int i = 0; i < tagList.size(); i++) {
            if (i < 3) {
                tagLine1Layout.addView(createTagView(tagList.get(i)), createTagLayoutParams(4, 0, 4, 0));
            } else if (i < 6) {
                tagLine2Layout.addView(createTagView(tagList.get(i)), createTagLayoutParams(4, 0, 4, 0));
            } else {
                tagLine3Layout.addView(createTagView(tagList.get(i)), createTagLayoutParams(4, 0, 4, 0));
            }
        }
    }

    private View createTagView(String label) {
        TagTextView tagTextView = new TagTextView(PosterActivity.this);
        tagTextView.setText(label);
        return tagTextView;
    }

    /**
     * Builds wrap-content params whose margins are given in dp and converted to pixels for the
     * screen's density.
     */
    private LinearLayout.LayoutParams createTagLayoutParams(int leftDp, int topDp, int rightDp, int bottomDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp2px(this, leftDp), DisplayUtils.dp2px(this, topDp),
                DisplayUtils.dp2px(this, rightDp), DisplayUtils.dp2px(this, bottomDp));
        return params;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.image_view_back:
                finish();
                break;
            case R.id.image_view_share:
                // Posted behind any fill task already queued on the decor view, so the snapshot
                // includes the trip data. The first tap captures the bitmap and later taps reuse
                // posterBitmap.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (posterBitmap == null) {
                            posterBitmap = captureBitmap();
                        }
                        if (posterBitmap != null) {
                            showShareDialog(posterBitmap);
                        }
                    }
                });

                break;
        }
    }

    private void showShareDialog(Bitmap posterBitmap) {

        ShareDialog dialog = new ShareDialog(this);
        dialog.setBitmap(posterBitmap);
        dialog.show();
    }

    //初始化状态栏
    private void initStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    /**
     * Delivered on the main thread whatever thread posts it, and for every ShareSuccessEvent while
     * this activity is registered, including shares started elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareSuccessEvent event) {
        //分享成功后，将分享记录上传服务器。
        recordShare();
    }

    private void recordShare() {
        // The true flag makes fastjson keep keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
        // The signer's return value replaces params, so the request carries whatever sign
        // produces, not the bare userId map.
        params = RequestSigner.sign(getApplicationContext(), "USR0240", params);
        final String accessToken = UserSession.getInstance().getToken(getApplicationContext());
        // The session token goes alongside the signed params as a separate argument.
        LawyerHttp.getInstance().getRecordShare(createRecordShareCallback(), accessToken, params);
    }

    /**
     * Every callback here is empty except onNext, which forwards to the also empty
     * onRecordShareSuccess, so neither a reply nor an error changes anything on screen.
     */
    private Observer<RecordShareJson> createRecordShareCallback() {
        return new Observer<RecordShareJson>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            // Not an override. It is reached only through onNext.
            public void onRecordShareSuccess(RecordShareJson json) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RecordShareJson recordShareJson) {
                onRecordShareSuccess(recordShareJson);
            }
        };
    }


}
