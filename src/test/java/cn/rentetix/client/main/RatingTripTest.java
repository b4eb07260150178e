/*
 * Opens RatingTripActivity for the trip number passed in the Trip_No extra, as a fixture user
 * logged in through UserSession. The test waits for the trip detail to load, taps a star and
 * submits. It then opens the same trip again to see the server refuse a second rating. Finally it
 * stops the backend to see the failure path show the bare error toast and close the dialog.
 */
package cn.rentetix.client.main;

import android.content.Intent;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.main.activity.RatingTripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RatingTripTest {

    @Test
    public void ratingShowsDetailSubmitsTappedStarsAndIsRefusedTheSecondTime() throws Exception {
        BackendServer server = ServerTestSupport.start();
        BackendServer.User user = server.findByMobile("13800000001");
        UserSession.getInstance().saveUserId(RuntimeEnvironment.getApplication(), user.userId);
        UserSession.getInstance().saveToken(RuntimeEnvironment.getApplication(), user.token);
        Intent intent = new Intent().putExtra("Trip_No", "T3");

        RatingTripActivity rating = Robolectric.buildActivity(RatingTripActivity.class, intent).setup().get();
        // The submit button becomes visible only after the detail request answers, so its
        // visibility marks a loaded screen.
        waitFor(() -> rating.findViewById(R.id.text_view_baoming) != null
                && rating.findViewById(R.id.text_view_baoming).isShown());
        assertEquals("调解邻里纠纷", ((TextView) rating.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("李律师", ((TextView) rating.findViewById(R.id.text_view_name)).getText().toString());
        String counts = ((TextView) rating.findViewById(R.id.text_view_falvzixun)).getText().toString();
        assertEquals(true, counts.contains("12"));

        // Tapping image_view_rating_4 must make the order's score on the server "4" once
        // submitted.
        rating.findViewById(R.id.image_view_rating_4).performClick();
        rating.findViewById(R.id.text_view_baoming).performClick();
        toast("评价成功");
        assertEquals("4", server.findOrder("T3", user.userId).score);

        // A fresh activity built from the same intent reloads the trip, whose order now already
        // holds a rating.
        RatingTripActivity again = Robolectric.buildActivity(RatingTripActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.text_view_title) != null
                && "调解邻里纠纷".equals(((TextView) again.findViewById(R.id.text_view_title)).getText().toString()));
        again.findViewById(R.id.text_view_baoming).performClick();
        toast("评价失败 已评价过此行程");

        server.stop();
        // With the server stopped the request fails. The wait also requires that the latest dialog
        // is no longer showing, so the failure path must dismiss it.
        again.findViewById(R.id.text_view_baoming).performClick();
        waitFor(() -> "评价失败 ".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
