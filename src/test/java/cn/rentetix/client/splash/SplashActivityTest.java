/*
 * Robolectric tests that start SplashActivity against a backend and check which screen it opens
 * next. startSplash runs one launch. It builds and resumes the activity, may answer the permission
 * request by hand, waits for the next started activity and checks that Splash finished itself.
 * Permissions granted to the shadow application stay granted for later launches in the same test.
 */
package cn.rentetix.client.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the second test looks its user up in this server.
        server = ServerTestSupport.start();
    }

    /** Starts Splash and answers its permission request as the user would; returns the screen it opens. */
    private String startSplash(boolean answerRequest) throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        if (answerRequest) {
            // Robolectric records the permission request as a started activity, and taking it here
            // consumes it. The wait below then sees only the screen Splash opens next.
            Intent request = shadowOf(splash).getNextStartedActivity();
            String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
            int[] results = new int[asked.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Granting before the callback means that checks made from the callback, and in later
            // launches of this test, already pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // The result goes straight to the fragment tagged RxPermissionsStandIn. If that
            // fragment is not attached, findFragmentByTag gives null and this line throws.
            splash.getFragmentManager().findFragmentByTag("RxPermissionsStandIn").onRequestPermissionsResult(42, asked, results);
        }
        // With no answer given, the launch must not ask for permissions. Otherwise the request
        // would be the next started activity, and its class name would be returned.
        ServerTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutSavedAccountAsksPermissionsKeepsDeviceIdAndOpensAccountScreen() throws Exception {
        assertEquals(AccountActivity.class.getName(), startSplash(true));
        String deviceId = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
        assertFalse(deviceId.isEmpty());

        // Permissions are already granted, so nothing is asked; the device id must be kept, not
        // made anew.
        assertEquals(AccountActivity.class.getName(), startSplash(false));
        assertEquals(deviceId, DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedAccountAndTokenLogInAgainAndRefusedTokenOpensAccountScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BackendServer.User user = server.findByMobile("13800000001");
        // Stores the account and token as an earlier login would leave them.
        DeviceUtils.saveAccount(app, user.mobile);
        UserSession.getInstance().saveToken(app, user.token);

        assertEquals(MainActivity.class.getName(), startSplash(false));
        assertEquals(user.userId, UserSession.getInstance().getUserId(app));

        // A token the backend refuses must lead back to the account screen.
        UserSession.getInstance().saveToken(app, "stale-token");
        assertEquals(AccountActivity.class.getName(), startSplash(false));
    }
}
