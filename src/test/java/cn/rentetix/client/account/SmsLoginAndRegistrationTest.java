/*
 * Exercises SMS-code login. An unknown phone is led through the set-password and profile screens
 * before reaching the main screen, while a known phone goes straight there. Screens are built one
 * after another from the intent the previous screen started, so extras such as the password travel
 * along the chain. The profile screen takes a photo from a camera activity result and a community
 * from a posted CommunitySelectedEvent. Its save uploads the avatar and writes the profile, which
 * the tests check on the server's user record.
 */
package cn.rentetix.client.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.LoginByMessageActivity;
import cn.rentetix.client.account.activity.PersonalInfoActivity;
import cn.rentetix.client.account.activity.SetPasswordActivity;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.json.Community;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.started;
import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginAndRegistrationTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
    }

    /**
     * Builds a fresh login screen, types the phone and requests a code. It then checks for the
     * success toast and that the send button is disabled afterwards, and returns the screen for
     * the code-entry step.
     */
    private LoginByMessageActivity requestCode(String phone) throws Exception {
        LoginByMessageActivity activity = Robolectric.buildActivity(LoginByMessageActivity.class).setup().get();
        type(activity, R.id.view_phone, phone);
        TextView send = (TextView) activity.findViewById(R.id.text_view_send_message);
        send.performClick();
        toast("短信验证码发送成功 ");
        assertFalse(send.isEnabled());
        return activity;
    }

    @Test
    public void newPhoneRegistersWithPasswordAndProfileThenLogsIn() throws Exception {
        LoginByMessageActivity login = requestCode("13700000009");
        // A made-up code is tried first so that the server's rejection message can be checked.
        type(login, R.id.view_message, "000000");
        login.findViewById(R.id.text_view_login).performClick();
        toast("登录失败 验证码错误");

        type(login, R.id.view_message, server.lastCode("13700000009", "02"));
        login.findViewById(R.id.text_view_login).performClick();
        // The correct code for a phone with no password opens SetPasswordActivity instead of the
        // main screen.
        assertEquals(SetPasswordActivity.class.getName(), started(login));
        // The record is read after the code login and later checked for every profile field, so it
        // must already exist at this point.
        BackendServer.User user = server.findByMobile("13700000009");

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(setPassword, R.id.view_password_1, "secret99");
        // With the two entries differing in their last digit, the next button stays disabled and
        // no request or toast is involved.
        type(setPassword, R.id.view_password_2, "secret98");
        assertFalse(setPassword.findViewById(R.id.text_view_next).isEnabled());
        type(setPassword, R.id.view_password_2, "secret99");
        setPassword.findViewById(R.id.text_view_next).performClick();
        Intent next = shadowOf(setPassword).getNextStartedActivity();
        // The password travels as an extra; the encrypted value checked at the end shows that it
        // is sent along with the profile.
        assertEquals("secret99", next.getStringExtra("password"));

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, next).setup().get();
        ((EditText) info.findViewById(R.id.edit_text_phone)).setText("13700000009");
        // Tapping save with only the phone filled raises a dialog instead of leaving the screen.
        info.findViewById(R.id.top_bar_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A small real JPEG is written into the cache so that the camera result points at a file
        // the screen can read and upload.
        File photo = new File(info.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granting the camera permission beforehand makes the camera option start CameraActivity
        // directly instead of asking for permission.
        shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        info.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(cn.rentetix.client.camera.CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The screen reads a camera result as request code 20 with the file path in the "path"
        // extra.
        shadowOf(info).receiveResult(camera, 20, new Intent().putExtra("path", photo.getPath()));
        ((EditText) info.findViewById(R.id.edit_text_name)).setText("王五");
        info.findViewById(R.id.text_view_sex_man).performClick();
        Community community = new Community();
        community.returnId = "310104001001";
        community.returnName = "高安路居委会";
        community.requestCode = 4;
        // Posted straight onto the bus as a picker would post it, and the screen shows the
        // community name immediately.
        EventBus.getDefault().post(new CommunitySelectedEvent(community));
        assertEquals("高安路居委会", ((TextView) info.findViewById(R.id.text_view_community)).getText().toString());

        info.findViewById(R.id.top_bar_right).performClick();
        assertEquals(MainActivity.class.getName(), started(info));
        assertEquals("王五", user.name);
        // Tapping the man option is stored on the server as sex "0".
        assertEquals("0", user.sex);
        assertEquals("310104001001", user.communityId);
        // The head value is a key in the server's file store, so the avatar was uploaded and its
        // key saved in the profile.
        assertTrue(server.files.containsKey(user.head));
        assertEquals(SignUtils.encryptPassword("secret99"), user.password);
        assertEquals(user.userId, UserSession.getInstance().getUserId(info));
    }

    @Test
    public void profileKeepsItsPhotoWhenTheCameraIsRefusedOrCancelledAndTellsOfAFailedUpload() throws Exception {
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent().putExtra("password", "secret99")).setup().get();
        info.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        // Denying the camera permission leaves the permission request as the only started intent,
        // so the camera is never opened.
        ServerTestSupport.answerPermissions(info, false, android.Manifest.permission.CAMERA);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(info).getNextStartedActivity());

        File photo = new File(info.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(camera, 20, new Intent().putExtra("path", photo.getPath()));
        // A second camera attempt ends with result 0 and no data, which must leave the earlier
        // photo in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), 0, null);
        assertTrue(photo.exists());

        ((EditText) info.findViewById(R.id.edit_text_name)).setText("王五");
        ((EditText) info.findViewById(R.id.edit_text_phone)).setText("13700000009");
        // With the server down, the avatar upload fails and the screen reports it with a toast.
        server.stop();
        info.findViewById(R.id.top_bar_right).performClick();
        toast("头像上传失败");
    }

    @Test
    public void knownPhoneWithPasswordGoesToMain() throws Exception {
        // The seeded 13800000001 already has a password, so a code login goes straight to the main
        // screen.
        LoginByMessageActivity login = requestCode("13800000001");
        type(login, R.id.view_message, server.lastCode("13800000001", "02"));
        login.findViewById(R.id.text_view_login).performClick();
        assertEquals(MainActivity.class.getName(), started(login));
    }
}
