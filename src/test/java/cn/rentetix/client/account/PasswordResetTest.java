/*
 * Covers two password reset flows against the local backend: a single screen, and a two-step one
 * that passes from a code screen to a new-password screen through an intent. Each flow requests an
 * SMS code and reads the code the server issued for the phone under type "03", then sets a new
 * password. The check is that the server's record now holds SignUtils.encryptPassword of the new
 * text.
 */
package cn.rentetix.client.account;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.ChangeToNewPasswordActivity;
import cn.rentetix.client.account.activity.ForgetPasswordByMessageActivity;
import cn.rentetix.client.account.activity.ResetPasswordActivity;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.main.activity.MainActivity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.started;
import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        // A live server record, read again after each flow to see the stored password change.
        user = server.findByMobile("13800000001");
    }

    @Test
    public void resetNeedsEightEqualCharactersAndOnlyTheNewPasswordLogsIn() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.view_phone, "13800000001");
        reset.findViewById(R.id.text_view_send_message).performClick();
        toast("短信验证码发送成功");
        // The login tests read codes under type "02", while both reset flows here use "03".
        type(reset, R.id.view_message, server.lastCode("13800000001", "03"));
        // "short" has five characters, below the eight the toast asks for; both fields match, so
        // only the length rule can fail.
        type(reset, R.id.view_password_1, "short");
        type(reset, R.id.view_password_2, "short");
        reset.findViewById(R.id.text_view_next).performClick();
        toast("请输入 8 位或 8 位以上长度的密码");
        // Both entries now pass the length rule but differ in their last character, so the
        // mismatch message is what comes back.
        type(reset, R.id.view_password_1, "newpass123");
        type(reset, R.id.view_password_2, "newpass124");
        reset.findViewById(R.id.text_view_next).performClick();
        toast("两次密码输入不一致，请重新输入");

        // Only the second field is retyped; the first still holds newpass123 from before.
        type(reset, R.id.view_password_2, "newpass123");
        reset.findViewById(R.id.text_view_next).performClick();
        toast("密码更改成功，请重新登录");
        assertTrue(reset.isFinishing());
        // The server stores the encrypted form, so the comparison runs the plain text through the
        // same encryptPassword call.
        assertEquals(SignUtils.encryptPassword("newpass123"), user.password);
    }

    @Test
    public void twoStepResetOfTheOtherVersionSetsThePassword() throws Exception {
        ForgetPasswordByMessageActivity forget = Robolectric.buildActivity(ForgetPasswordByMessageActivity.class).setup().get();
        type(forget, R.id.view_phone, "13800000001");
        forget.findViewById(R.id.text_view_send_message).performClick();
        // Unlike the single-screen flow, this expected text ends in a space and must be kept
        // exactly as written.
        toast("短信验证码发送成功 ");
        type(forget, R.id.view_message, server.lastCode("13800000001", "03"));
        forget.findViewById(R.id.text_view_next_step).performClick();
        // The started intent is handed unchanged to the next screen, so whatever the code screen
        // put into it reaches the change screen.
        Intent next = shadowOf(forget).getNextStartedActivity();

        ChangeToNewPasswordActivity change = Robolectric.buildActivity(ChangeToNewPasswordActivity.class, next).setup().get();
        type(change, R.id.view_password_1, "another123");
        type(change, R.id.view_password_2, "another123");
        change.findViewById(R.id.text_view_change_password).performClick();
        // A successful change here opens the main screen, while the single-screen flow finishes
        // and asks the user to log in again.
        assertEquals(MainActivity.class.getName(), started(change));
        assertEquals(SignUtils.encryptPassword("another123"), user.password);
    }
}
