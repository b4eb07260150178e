/*
 * Drives the guide screen under Robolectric. The test checks there are four pages, moves to the
 * last one and taps its image. It then expects the account screen to start, the guide to be
 * finishing, and the device preference firstLaunch to be false.
 */
package cn.rentetix.client;

import android.support.v4.view.ViewPager;

import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void lastOfFourPagesOpensAccountScreenAndClearsFirstLaunch() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The page fragment's view exists only after the main looper has run. The test therefore
        // waits until the image has a click listener before it clicks.
        pager.setCurrentItem(3);
        ServerTestSupport.waitFor(() -> ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 3))
                .getView().findViewById(R.id.image_view).hasOnClickListeners());
        ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 3))
                .getView().findViewById(R.id.image_view).performClick();
        // started waits for the next activity the guide launched and returns its class name.
        assertEquals(AccountActivity.class.getName(), ServerTestSupport.started(guide));
        assertTrue(guide.isFinishing());
        // The lookup defaults to true, so this passes only if the guide actually stored false.
        assertFalse(guide.getSharedPreferences("device", 0).getBoolean("firstLaunch", true));
    }
}
