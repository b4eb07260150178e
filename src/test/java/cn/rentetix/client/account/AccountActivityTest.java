/*
 * Drives the password login screen against a local backend that setUp starts before building the
 * activity, so every request the screen sends has a server to reach. Each test types into the
 * phone and password inputs and taps the login view. It then waits for the asynchronous reply
 * before checking which activity was started, the latest toast, and what UserSession and
 * DeviceUtils stored.
 */
package cn.rentetix.client.account;

import android.content.Intent;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Seeded backend; its record for 13800000001 supplies the id and token that the client must
     * have saved after a good login.
     */
    private BackendServer server;
    private AccountActivity activity;
    private TextView loginButton;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        loginButton = (TextView) activity.findViewById(R.id.text_view_login);
    }

    /**
     * Sets both inputs on every call, so an empty password string can be used to show that the
     * button stays disabled when only the phone is filled.
     */
    private void type(String phone, String password) {
        ((InputEditTextView) activity.findViewById(R.id.username)).getEditText().setText(phone);
        ((InputEditTextView) activity.findViewById(R.id.password)).getEditText().setText(password);
    }

    @Test
    public void rightPasswordOpensMainAndSavesAccountAndSession() throws Exception {
        // With both inputs empty the button starts disabled, and only the second call, with both
        // filled, enables it.
        assertFalse(loginButton.isEnabled());
        type("13800000001", "");
        assertFalse(loginButton.isEnabled());
        type("13800000001", "user1234");
        assertTrue(loginButton.isEnabled());

        loginButton.performClick();
        // The login reply arrives off the main thread, so the test polls with
        // peekNextStartedActivity, which leaves the intent in place; getNextStartedActivity then
        // consumes it.
        ServerTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        BackendServer.User user = server.findByMobile("13800000001");
        assertEquals(user.userId, UserSession.getInstance().getUserId(activity));
        assertEquals(user.token, UserSession.getInstance().getToken(activity));
        // The phone number is kept as the saved account for the next visit.
        assertEquals("13800000001", DeviceUtils.getSavedAccount(activity));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        type("13800000001", "wrong-password");
        loginButton.performClick();
        // A toast only appears once the server has answered, so the test waits for one before
        // checking its text.
        ServerTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败 密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a refused login the stored token reads as an empty string, so no session is left
        // behind.
        assertEquals("", UserSession.getInstance().getToken(activity));
    }
}
