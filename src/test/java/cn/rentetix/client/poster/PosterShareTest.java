/*
 * Opens PosterActivity for a TripUser passed as the Trip_User extra and checks the poster, the
 * share dialog and how WeChat answers are recorded. Answers are fed in by building WXEntryActivity
 * with intents from ServerTestSupport.weChatAnswer. Only an OK answer may make the backend record
 * a share, carrying the logged-in user's id.
 */
package cn.rentetix.client.poster;

import android.content.Intent;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.net.bean.TripUser;
import cn.rentetix.client.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PosterShareTest {

    @Test
    public void posterShowsTheTripSharesThroughWeChatAndRecordsASuccessfulShare() throws Exception {
        BackendServer server = ServerTestSupport.start();
        BackendServer.User user = server.findByMobile("13800000001");
        UserSession.getInstance().saveUserId(RuntimeEnvironment.getApplication(), user.userId);
        UserSession.getInstance().saveToken(RuntimeEnvironment.getApplication(), user.token);
        TripUser trip = new TripUser();
        trip.tripName = "社区法律讲座";
        trip.lawName = "李律师";
        trip.tripDate = "20261218";
        // tripBusType decides the tags on the poster, and this value must give three of them in
        // the first tag row.
        trip.tripBusType = "110000001";
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, new Intent().putExtra("Trip_User", trip)).setup().get();
        waitFor(() -> "社区法律讲座".equals(((TextView) poster.findViewById(R.id.text_view_topic)).getText().toString()));
        assertEquals(3, ((android.widget.LinearLayout) poster.findViewById(R.id.tag_container_line_1)).getChildCount());

        poster.findViewById(R.id.image_view_share).performClick();
        // The share dialog may appear after a delay, so the test polls for it before tapping the
        // chat option.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_share_session).performClick();
        // Without an installed WeChat the send is expected to fail with this toast.
        toast("分享失败，请确认已安装微信");

        Robolectric.buildActivity(WXEntryActivity.class, ServerTestSupport.weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        // A cancelled answer must record nothing; the OK answer must record exactly one share.
        assertEquals(0, server.shares.size());
        Robolectric.buildActivity(WXEntryActivity.class, ServerTestSupport.weChatAnswer(BaseResp.ErrCode.ERR_OK)).setup();
        waitFor(() -> server.shares.size() == 1);
        assertEquals(user.userId, server.shares.get(0));
    }
}
