/*
 * Drives MainActivity under Robolectric against the backend that ServerTestSupport starts,
 * checking bottom-tab navigation and the double-back exit. The tap helper clicks a tab, flushes
 * pending fragment transactions and looks up the shown fragment by the tag at the same index of
 * the main_bottom_items array. Tab ids and array positions must therefore stay in step. back sends
 * a full down-and-up key pair, as a real press would.
 */
package cn.rentetix.client.main;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.main.fragment.GuwenFragment;
import cn.rentetix.client.main.fragment.HomeFragment;
import cn.rentetix.client.main.fragment.MineFragment;
import cn.rentetix.client.main.fragment.PublishedTripFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.start();
        // setup() takes the activity through create, start and resume, so the tabs are laid out
        // before any click.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment tap(int tabId, int index) {
        activity.findViewById(tabId).performClick();
        // A click only queues fragment transactions; without running them here, the tag lookup
        // could return null or a fragment that is not yet shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        String tag = activity.getResources().getStringArray(R.array.main_bottom_items)[index];
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(shown.isVisible());
        return shown;
    }

    @Test
    public void eachTabShowsItsOwnFragmentAndReturningShowsTheSameAgain() {
        Fragment home = tap(R.id.tab_home, 0);
        assertTrue(home instanceof HomeFragment);
        assertTrue(tap(R.id.tab_search, 1) instanceof PublishedTripFragment);
        Fragment advisers = tap(R.id.tab_cart, 2);
        assertTrue(advisers instanceof GuwenFragment);
        assertFalse(home.isVisible());
        assertTrue(tap(R.id.tab_mine, 3) instanceof MineFragment);
        // assertSame proves that switching back reuses the earlier instance instead of creating a
        // new fragment.
        assertSame(advisers, tap(R.id.tab_cart, 2));
        assertSame(home, tap(R.id.tab_home, 0));
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstBackOnlyWarnsAndSecondWithinTwoSecondsExits() {
        // The first press must only show the warning toast and keep the activity open.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The replacement manager turns System.exit into a SecurityException carrying the status,
        // so the test JVM survives and the status can be checked. The empty checkPermission lets
        // every other check pass, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            back();
            // Reached only if the second press did not call System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
    }
}
