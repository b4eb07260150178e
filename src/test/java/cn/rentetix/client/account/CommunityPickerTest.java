/*
 * Checks the community pickers, which load rows from the local backend and report the final choice
 * by posting a CommunitySelectedEvent on the default EventBus. The test object registers itself in
 * setUp and unregisters in tearDown, so events reach picked only while one test runs. Rows arrive
 * asynchronously, so every tap first waits for the expected name in the first row.
 */
package cn.rentetix.client.account;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.account.activity.CommunitySelectActivity;
import cn.rentetix.client.account.activity.OocSelectActivity;
import cn.rentetix.client.event.CommunitySelectedEvent;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static cn.rentetix.client.ServerTestSupport.type;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunityPickerTest {

    /**
     * Collects every selection event; a count of exactly one shows that the drill-down posts only
     * at its last level.
     */
    private final List<CommunitySelectedEvent> picked = new ArrayList<>();

    @Subscribe
    public void onPicked(CommunitySelectedEvent event) {
        picked.add(event);
    }

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus lives for the whole process, so a subscriber left registered would keep
        // collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    private static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** Waits for the first row to read name and taps it. */
    private static void tapFirst(RecyclerView list, String name) throws InterruptedException {
        // Waiting for the name, and not just for a non-zero child count, makes sure the list has
        // moved to the next level and is not still showing the rows of the level just tapped.
        waitFor(() -> list.getChildCount() > 0 && name.equals(firstName(list)));
        list.getChildAt(0).performClick();
    }

    private static String firstName(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_view_community_name)).getText().toString();
    }

    @Test
    public void drillsDownThreeLevelsAndPicksWithTheCallersRequestCode() throws Exception {
        CommunitySelectActivity activity = Robolectric.buildActivity(CommunitySelectActivity.class,
                new Intent().putExtra("Request_Code", 4)).setup().get();
        RecyclerView list = list(activity);
        tapFirst(list, "黄浦区");
        tapFirst(list, "南京东路街道");
        tapFirst(list, "贵州路居委会");
        assertEquals(1, picked.size());
        assertEquals("310101001001", picked.get(0).community.returnId);
        // The Request_Code extra of 4 given to the picker comes back inside the event, so whoever
        // posted the request can match the answer to it.
        assertEquals(4, picked.get(0).community.requestCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingSearchesAndEmptyBoxClears() throws Exception {
        CommunitySelectActivity activity = Robolectric.buildActivity(CommunitySelectActivity.class).setup().get();
        RecyclerView list = list(activity);
        type(activity, R.id.input_search, "高安");
        // Search results come from the server, so the test waits until "高安" yields exactly one
        // row, 高安路居委会.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "高安路居委会".equals(firstName(list)));
        type(activity, R.id.input_search, "");
        // Clearing the box empties the list without any wait, so no server reply is needed for
        // that case.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void flatListOfTheOtherVersionPicksAndCloses() throws Exception {
        OocSelectActivity activity = Robolectric.buildActivity(OocSelectActivity.class).setup().get();
        RecyclerView list = list(activity);
        // The flat picker loads all four rows at once, with no levels to drill through, and a
        // single tap both picks and closes.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        tapFirst(list, "贵州路居委会");
        assertTrue(activity.isFinishing());
    }
}
