/*
 * Covers the personal-centre tab of MainActivity and the screens it opens: profile display and
 * edits, phone-number change and logout. setUp takes a fixture user from the test backend and
 * writes its id, token and account into UserSession and DeviceUtils before building MainActivity,
 * so the fragment loads as that user. It then switches to the fourth tab and waits until the phone
 * field is filled, which marks the profile as loaded. Each test acts through views and dialogs and
 * checks both the screen and the backend's user record, which the tests also change in place.
 */
package cn.rentetix.client.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.main.activity.ChangePhoneNumberActivity;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.main.activity.PersonalInfoActivity2;
import cn.rentetix.client.main.activity.SettingsActivity;
import cn.rentetix.client.net.json.Community;

import org.greenrobot.eventbus.EventBus;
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

import static cn.rentetix.client.ServerTestSupport.started;
import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.type;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    private BackendServer server;
    private BackendServer.User user;
    private Application app;
    private MainActivity main;
    private View mine;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        // Permissions are granted up front; the avatar check later denies the camera on its own.
        ServerTestSupport.grantAll();
        app = RuntimeEnvironment.getApplication();
        user = server.findByMobile("13800000001");
        // Written before the activity is built so the first profile request already carries this
        // user's id and token.
        UserSession.getInstance().saveUserId(app, user.userId);
        UserSession.getInstance().saveToken(app, user.token);
        DeviceUtils.saveAccount(app, user.mobile);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        mine = main.getSupportFragmentManager().findFragmentByTag(
                main.getResources().getStringArray(R.array.main_bottom_items)[3]).getView();
        // The profile request answers asynchronously, so fields read before this wait would still
        // be empty.
        waitFor(() -> "13800000001".equals(text(R.id.text_view_phone)));
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsAndEditsNameSexCommunityAndAvatar() throws Exception {
        assertEquals("张三", text(R.id.text_view_name));
        assertEquals("贵州路居委会", text(R.id.text_view_community));
        assertEquals("男", text(R.id.text_view_sex));
        // A profile with no sex set loads too.
        user.sex = null;
        // Changing the server record and then pulling to refresh reloads the profile, so each
        // waitFor sees the new sex value on screen.
        UserTabsTest.pullToRefresh(mine);
        waitFor(() -> "女".equals(text(R.id.text_view_sex)));
        user.sex = "0";
        UserTabsTest.pullToRefresh(mine);
        waitFor(() -> "男".equals(text(R.id.text_view_sex)));

        // The name dialog is tried first with empty text, which must be refused with a toast and
        // no update. It is then tried with a new name, which the server accepts and the row shows.
        mine.findViewById(R.id.view_name_container).performClick();
        ((cn.rentetix.client.common.view.InputEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.input))
                .getEditText().setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        toast("请输入新的姓名");
        ((cn.rentetix.client.common.view.InputEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.input))
                .getEditText().setText("张三丰");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        toast("姓名更新成功");
        assertEquals("张三丰", text(R.id.text_view_name));

        mine.findViewById(R.id.view_sex_container).performClick();
        // Choosing rb_woman must store "1" as the sex, which is checked on the shared server
        // record rather than on screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_woman).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        toast("性别更新成功");
        assertEquals("1", user.sex);

        Community community = new Community();
        community.returnId = "310104001001";
        community.returnName = "高安路居委会";
        community.requestCode = 3;
        // The Mine screen reacts to a CommunitySelectedEvent with this requestCode. It sends the
        // new community id to the server and shows the returned name.
        EventBus.getDefault().post(new CommunitySelectedEvent(community));
        toast("社区更新成功");
        assertEquals("310104001001", user.communityId);
        assertEquals("高安路居委会", text(R.id.text_view_community));

        // A real 8×8 PNG is written to the cache directory so that the album result points at a
        // decodable image file.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mine.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_album).performClick();
        // Choosing the album starts a GET_CONTENT intent. Feeding back RESULT_OK with the file Uri
        // completes the pick, and the uploaded file's key must then be the user's head value on
        // the server.
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(main).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        toast("头像更新成功");
        assertTrue(server.files.containsKey(user.head));

        // With the camera permission denied, choosing the camera only raises the permission
        // request. Answering no must not start any further activity.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        mine.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        ServerTestSupport.answerPermissions(main, false, android.Manifest.permission.CAMERA);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // Null means nothing was started after the permission request, so no camera intent
        // followed the refusal.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

    }

    @Test
    public void phoneChangeLogsOutAndOnlyTheNewNumberLogsIn() throws Exception {
        mine.findViewById(R.id.view_phone_container).performClick();
        // The phone row opens ChangePhoneNumberActivity with the current number as the
        // Old_Phone_Number extra, and the test builds that activity from the same intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("13800000001", open.getStringExtra("Old_Phone_Number"));
        ChangePhoneNumberActivity change = Robolectric.buildActivity(ChangePhoneNumberActivity.class, open).setup().get();
        type(change, R.id.view_phone, "13800000001");
        change.findViewById(R.id.text_view_send_message).performClick();
        // The code is sent asynchronously, so the test polls the backend until a code of type "04"
        // exists for the old number, then types it in.
        waitFor(() -> server.lastCode("13800000001", "04") != null);
        type(change, R.id.view_message, server.lastCode("13800000001", "04"));
        type(change, R.id.view_phone_new, "13600000006");
        change.findViewById(R.id.text_view_login).performClick();
        // A successful change ends the session: the account screen is started, MainActivity
        // finishes and the stored token becomes empty.
        assertEquals(AccountActivity.class.getName(), started(change));
        assertTrue(main.isFinishing());
        assertEquals("", UserSession.getInstance().getToken(app));
        // The same user record now answers to the new number, and the old number finds no one.
        assertEquals(user, server.findByMobile("13600000006"));
        assertEquals(null, server.findByMobile("13800000001"));
    }

    @Test
    public void logoutFromMineOrSettingsClearsTheSessionAndOpensAccount() throws Exception {
        // Logging out from the Mine tab must clear the token and replace MainActivity with
        // AccountActivity.
        mine.findViewById(R.id.text_view_logout).performClick();
        assertEquals(AccountActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertEquals("", UserSession.getInstance().getToken(app));

        // The token is written back so that SettingsActivity starts logged in and its own logout
        // can be seen to clear it again.
        UserSession.getInstance().saveToken(app, user.token);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.6.0", ((TextView) settings.findViewById(R.id.text_view_version_name)).getText().toString());
        settings.findViewById(R.id.text_view_logout).performClick();
        assertEquals(AccountActivity.class.getName(), started(settings));
        assertEquals("", UserSession.getInstance().getToken(app));
        // PersonalInfoActivity2 is only built, so this checks just that it starts without
        // throwing.
        Robolectric.buildActivity(PersonalInfoActivity2.class).setup();
    }
}
