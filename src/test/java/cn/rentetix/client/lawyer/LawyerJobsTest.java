/*
 * Takes a lawyer account through its trip work against the local backend: publishing a trip,
 * editing and cancelling it, signing in with a photo, recording workspace counts and ending the
 * trip, and viewing a finished trip on the map. setUp stores the seeded lawyer's id and token in
 * UserSession so that every screen sends requests as that user. It also grants all permissions and
 * fixes the device location, which the publish form uses for the trip's coordinates. Results are
 * checked on the server's Trip and order records, which the tests also change directly to steer
 * the client.
 */
package cn.rentetix.client.lawyer;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.main.activity.MyTripDoneActivity;
import cn.rentetix.client.main.activity.MyTripModifyActivity;
import cn.rentetix.client.main.activity.TripLocationActivity;
import cn.rentetix.client.main.activity.WorkSpaceActivity;
import cn.rentetix.client.main.dialog.SignActivity;
import cn.rentetix.client.main.fragment.PublishTripFragment;

import com.amap.api.maps2d.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LawyerJobsTest {

    private BackendServer server;
    private BackendServer.User lawyer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        ServerTestSupport.grantAll();
        app = RuntimeEnvironment.getApplication();
        lawyer = server.findByMobile("13900000001");
        // The session must be saved before any screen is built, because the screens are only
        // created inside the tests.
        UserSession.getInstance().saveUserId(app, lawyer.userId);
        UserSession.getInstance().saveToken(app, lawyer.token);
        // Later checks compare the trip's latitude and the map centre against these same
        // coordinates.
        ServerTestSupport.locate(31.2304, 121.4737);
    }

    /**
     * Used for both the publish form and the modify form. It fills the topic, sets the time text,
     * picks the lecture tag and taps publish. "2026-12-30 10:00" reaches the server as date
     * "20261230" and time "100000".
     */
    private static void fillTrip(View form, String topic) {
        ((InputEditTextView) form.findViewById(R.id.input_topic)).getEditText().setText(topic);
        ((TextView) form.findViewById(R.id.input_time)).setText("2026-12-30 10:00");
        form.findViewById(R.id.text_view_tag_falvjiangzuo).performClick();
        form.findViewById(R.id.text_view_publish).performClick();
    }

    @Test
    public void publishedTripNeedsATopicAndThenShowsToUsers() throws Exception {
        String[] location = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        // With location denied, publishing shows a GPS dialog instead of sending anything.
        shadowOf(app).denyPermissions(location);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PublishTripFragment fragment = new PublishTripFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View form = fragment.getView();
        fillTrip(form, "普法宣传");
        assertEquals("无法获取位置信息，请为此App开启GPS权限", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // The count of 3 is the seeded trips, unchanged, so nothing was published while location
        // was denied.
        assertEquals(3, server.trips.size());
        // Once permission is granted, the map is centred on the fixed location; waiting until the
        // centre latitude is within 0.0001 of 31.2304 shows that the location has arrived.
        ServerTestSupport.answerPermissions(host, true, location);
        MapView map = (MapView) form.findViewById(R.id.map_view);
        waitFor(() -> Math.abs(map.getMap().getProjection().fromScreenLocation(new android.graphics.Point(
                map.getLeft() + map.getWidth() / 2, map.getTop() + map.getHeight() / 2)).latitude - 31.2304) < 0.0001);
        ((InputEditTextView) form.findViewById(R.id.input_topic)).getEditText().setText("");
        // The topic was emptied just before, so the form refuses to publish and asks for a topic.
        form.findViewById(R.id.text_view_publish).performClick();
        toast("请输入行程主题");

        ((InputEditTextView) form.findViewById(R.id.input_topic)).getEditText().setText("普法宣传");
        form.findViewById(R.id.text_view_publish).performClick();
        toast("发布成功");
        BackendServer.Trip trip = null;
        // The trips map gives no order, so the new trip is found by its name; if several matched,
        // the loop would keep the last one.
        for (BackendServer.Trip each : server.trips.values()) {
            trip = "普法宣传".equals(each.tripName) ? each : trip;
        }
        assertEquals("普法宣传", trip.tripName);
        assertEquals("20261230", trip.tripDate);
        assertEquals("100000", trip.tripTime);
        // The lecture tag picked in fillTrip shows up as a leading '1' in tripBusType, and a newly
        // published trip has status "2".
        assertEquals('1', trip.tripBusType.charAt(0));
        assertEquals("2", trip.tripStt);
        assertEquals(lawyer.communityId, trip.communityId);
        assertEquals(31.2304, Double.parseDouble(trip.latitude), 0.001);
    }

    @Test
    public void editedTripChangesAndCancelledTripLeavesTheLists() throws Exception {
        // Modifies seeded trip T1. Its form sits in a fragment tagged "modify_trip" that is added
        // only after loading, so the test waits for both the fragment and its view.
        MyTripModifyActivity modify = Robolectric.buildActivity(MyTripModifyActivity.class,
                new Intent().putExtra("Trip_No", "T1")).setup().get();
        waitFor(() -> modify.getSupportFragmentManager().findFragmentByTag("modify_trip") != null
                && modify.getSupportFragmentManager().findFragmentByTag("modify_trip").getView() != null);
        View form = modify.getSupportFragmentManager().findFragmentByTag("modify_trip").getView();
        fillTrip(form, "社区法律讲座（改期）");
        toast("更新成功");
        assertEquals("社区法律讲座（改期）", server.trips.get("T1").tripName);

        // Stopping the server makes the cancel request fail, which tests the failure toast.
        server.stop();
        form.findViewById(R.id.top_bar_right).performClick();
        toast("行程取消失败");
        // Restarts the server on the same port taken from the rentetix.server property, so the
        // client's base address still reaches it.
        server.start(java.net.URI.create(System.getProperty("rentetix.server")).getPort());
        form.findViewById(R.id.top_bar_right).performClick();
        toast("行程取消成功");
        // A cancelled trip has status "3".
        assertEquals("3", server.trips.get("T1").tripStt);
    }

    @Test
    public void signInWithPhotoThenWorkspaceRecordsShowInTheTrip() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("Trip_Id", "T1")
                .putExtra("Trip_Date", "20261218").putExtra("Lat", "31.23").putExtra("Lng", "121.47")).setup().get();
        File photo = new File(app.getCacheDir(), "sign.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Camera denied first: the only started intent must be the permission request, with no
        // camera after it.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        sign.findViewById(R.id.view_center).performClick();
        ServerTestSupport.answerPermissions(sign, false, android.Manifest.permission.CAMERA);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sign).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(sign).getNextStartedActivity());
        ServerTestSupport.grantAll();
        sign.findViewById(R.id.view_center).performClick();
        Intent camera = shadowOf(sign).getNextStartedActivity();
        shadowOf(sign).receiveResult(camera, 20, new Intent().putExtra("path", photo.getPath()));
        // The photo is loaded into the image view asynchronously, so the test waits for a drawable
        // before signing.
        waitFor(() -> ((ImageView) sign.findViewById(R.id.image_view)).getDrawable() != null);
        sign.findViewById(R.id.text_view_to_sign).performClick();
        Intent open = shadowOf(sign).getNextStartedActivity();
        assertEquals(WorkSpaceActivity.class.getName(), open.getComponent().getClassName());

        WorkSpaceActivity workspace = Robolectric.buildActivity(WorkSpaceActivity.class, open).setup().get();
        // The same server record is read and changed during the workspace steps.
        BackendServer.Trip trip = server.trips.get("T1");
        workspace.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ((InputEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.input)).getEditText().setText("30");
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        toast("法制讲座签到成功");
        assertEquals("30", trip.perNums);
        String lawId = trip.lawId;
        // Changing lawId makes the server refuse to end the lecture; restoring it lets the third
        // tap succeed, which sets lectureStt to "2". The first tap began the lecture.
        trip.lawId = "someone else";
        workspace.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        toast("法制讲座结束失败");
        trip.lawId = lawId;
        workspace.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        waitFor(() -> "2".equals(trip.lectureStt));

        workspace.findViewById(R.id.unit_view_falvzixun).performClick();
        ExpandableListView cases = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandable_list_view);
        cases.expandGroup(1);
        // With group 0 collapsed and group 1 expanded, flat position 0 is group 0, 1 is group 1,
        // and 2 is the first child of group 1.
        cases.performItemClick(null, 2, 0);
        toast("法律咨询签到成功");

        workspace.findViewById(R.id.unit_view_peixungugan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        // Tapping done with an empty input prompts for the count instead of sending it.
        toast("请输入人次数");
        // Each count refuses a number past an int, and once recorded its dialog can't be cancelled.
        int[] units = {R.id.unit_view_peixungugan, R.id.unit_view_fafangziliao, R.id.unit_view_falvyuanzhu,
                R.id.unit_view_daixiewenzhu, R.id.unit_view_wanshancunjuzhidu};
        String[] names = {"培训骨干", "发放资料", "法律援助", "代写文书", "完善村居法律"};
        for (int i = 0; i < units.length; i++) {
            workspace.findViewById(units[i]).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(dialog).isCancelable());
            ((InputEditTextView) dialog.findViewById(R.id.input)).getEditText().setText("99999999999");
            // Eleven nines is far above the int maximum of 2,147,483,647, so it is refused with a
            // message starting "请输入正确的".
            dialog.findViewById(R.id.tv_done).performClick();
            assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("请输入正确的"));
            ((InputEditTextView) dialog.findViewById(R.id.input)).getEditText().setText("15");
            dialog.findViewById(R.id.tv_done).performClick();
            toast(names[i] + "签到成功");
            workspace.findViewById(units[i]).performClick();
            assertTrue(!shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            // A recorded unit's dialog cannot be cancelled, so the test dismisses it itself before
            // the next unit is opened.
            ShadowDialog.getLatestDialog().dismiss();
        }

        workspace.findViewById(R.id.text_view_end_trip).performClick();
        toast("行程结束成功");
        assertEquals("0", trip.tripStt);
        // Indexes 0 and 1 each count one record, from the lecture and the consultation; index 3
        // holds the 15 typed in the loop.
        assertEquals(1, trip.detailNums[0]);
        assertEquals(1, trip.detailNums[1]);
        assertEquals(15, trip.detailNums[3]);
    }

    @Test
    public void finishedTripDetailAndTripLocationShowTheTripOnTheMap() throws Exception {
        // T3 is given coordinates on the server before its screen is built so that the map can be
        // checked to centre there. The test user's order on it gets evaluation status "0" and
        // score "4".
        BackendServer.Trip done = server.trips.get("T3");
        done.latitude = "31.24";
        done.longitude = "121.48";
        server.findOrder("T3", server.findByMobile("13800000001").userId).evaStt = "0";
        server.findOrder("T3", server.findByMobile("13800000001").userId).score = "4";
        MyTripDoneActivity detail = Robolectric.buildActivity(MyTripDoneActivity.class,
                new Intent().putExtra("Trip_No", "T3")).setup().get();
        waitFor(() -> "调解邻里纠纷".equals(((TextView) detail.findViewById(R.id.text_view_topic)).getText().toString()));
        MapView map = (MapView) detail.findViewById(R.id.map_view);
        // A score of 4 fills the fourth rating image and leaves the fifth empty.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.image_view_rating_4)).getDrawable() != null);
        assertEquals(null, ((ImageView) detail.findViewById(R.id.image_view_rating_5)).getDrawable());
        android.graphics.Point centre = new android.graphics.Point(map.getLeft() + map.getWidth() / 2, map.getTop() + map.getHeight() / 2);
        assertEquals(31.24, map.getMap().getProjection().fromScreenLocation(centre).latitude, 0.0001);

        // Unlike the detail screen, which loads by Trip_No, the location screen takes LAT and LNG
        // as double extras and centres its map on them.
        TripLocationActivity location = Robolectric.buildActivity(TripLocationActivity.class,
                new Intent().putExtra("LAT", 31.25).putExtra("LNG", 121.49)).setup().get();
        MapView locationMap = (MapView) location.findViewById(R.id.map_view);
        waitFor(() -> Math.abs(locationMap.getMap().getProjection().fromScreenLocation(new android.graphics.Point(
                locationMap.getLeft() + locationMap.getWidth() / 2, locationMap.getTop() + locationMap.getHeight() / 2)).longitude - 121.49) < 0.0001);
        assertNotNull(locationMap);
        assertTrue(locationMap.isShown());
    }
}
