/*
 * Exercises the four tab lists of MainActivity against the test backend as a logged-in fixture
 * user. rows flattens the visible text of a list's laid-out rows into one string with "|" after
 * each text, so tests can match a name followed by a button label. pullToRefresh calls the
 * SwipeRefreshLayout listener directly through reflection, and PersonalCentreTest reuses it.
 * Community filters are driven by posting CommunitySelectedEvent, with requestCode 2 for the home
 * list and 1 for the GuwenFragment list. RateTripEvent makes the finished-trip list reload.
 */
package cn.rentetix.client.main;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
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

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTabsTest {

    private BackendServer server;
    private BackendServer.User user;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        user = server.findByMobile("13800000001");
        ServerTestSupport.grantAll();
        UserSession.getInstance().saveUserId(org.robolectric.RuntimeEnvironment.getApplication(), user.userId);
        UserSession.getInstance().saveToken(org.robolectric.RuntimeEnvironment.getApplication(), user.token);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts of the visible rows of the list in the view. */
    static String rows(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.refresh_recycler_view);
        StringBuilder texts = new StringBuilder();
        // A missing list gives an empty string instead of a NullPointerException. Only rows
        // attached as children are read, so rows not laid out are left out.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped with its whole subtree, and a non-empty TextView is
        // a leaf. For example, a row holding a name and then a button gives "name|label|".
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View tab(int id, int index) {
        main.findViewById(id).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(
                main.getResources().getStringArray(R.array.main_bottom_items)[index]);
        return fragment.getView();
    }

    /** The user pulls the list down. */
    static void pullToRefresh(View root) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        // mListener is a private field of SwipeRefreshLayout, so renaming it would make this
        // lookup throw NoSuchFieldException. Calling onRefresh directly runs the fragment's
        // refresh without simulating a drag.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static Community community(String id, int requestCode) {
        Community community = new Community();
        community.returnId = id;
        community.requestCode = requestCode;
        return community;
    }

    @Test
    public void homeListsTripsFiltersByCommunityAndSignsUpOnce() throws Exception {
        View home = tab(R.id.tab_home, 0);
        // The list is ready once both fixture trips appear; the community filter must then drop
        // one and keep the other.
        waitFor(() -> rows(home).contains("社区法律讲座") && rows(home).contains("法律咨询进社区"));
        assertTrue(rows(home).contains("明理律师事务所|报名|"));

        EventBus.getDefault().post(new CommunitySelectedEvent(community("310104001001", 2)));
        waitFor(() -> !rows(home).contains("社区法律讲座") && rows(home).contains("法律咨询进社区"));

        RecyclerView list = (RecyclerView) home.findViewById(R.id.refresh_recycler_view);
        // The first row is signed up twice. The first attempt succeeds, and the repeat must be
        // refused with the failure toast.
        for (int attempt = 0; attempt < 2; attempt++) {
            list.getChildAt(0).findViewById(R.id.text_view_baoming).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.text_view_tag_falvzixun).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
            toast(attempt == 0 ? "报名成功" : "报名失败");
        }
        waitFor(() -> rows(home).contains("明理律师事务所|已报名|"));
        assertNotNull(server.findOrder("T2", user.userId));
        // Tapping the text_view_tag_falvzixun tag in the dialog must show up as '1' at index 1 of
        // the order's needs string.
        assertEquals('1', server.findOrder("T2", user.userId).needs.charAt(1));
    }

    @Test
    public void aCommunityPickedBeforeTheFirstFixIsListedOnceTheFixComes() throws Exception {
        String[] location = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(location);
        // HomeFragment and GuwenFragment sit in a plain FragmentActivity with location denied, so
        // no location fix exists when the community events arrive.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        Fragment home = new cn.rentetix.client.main.fragment.HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home)
                .add(android.R.id.content, new cn.rentetix.client.main.fragment.GuwenFragment()).commitNow();
        EventBus.getDefault().post(new CommunitySelectedEvent(community("310104001001", 2)));
        EventBus.getDefault().post(new CommunitySelectedEvent(community("310104001001", 1)));
        // idle lets the events be handled before any fix. Granting location then supplies the fix,
        // and the home list must still apply the community chosen earlier.
        ServerTestSupport.idle(1500);

        ServerTestSupport.answerPermissions(host, true, location);
        waitFor(() -> !rows(home.getView()).contains("社区法律讲座") && rows(home.getView()).contains("法律咨询进社区"));
    }

    @Test
    public void homeLoadsTheNextPageAtTheEndAndRefreshGoesBackToTheFirst() throws Exception {
        BackendServer.User lawyer = server.findByMobile("13900000001");
        // With 22 extra trips, the adapter count must be 21 after the first load, 25 once
        // scrolling to the end fetches the next page, and 21 again after a refresh.
        for (int i = 0; i < 22; i++) {
            server.addTrip(lawyer, "讲座" + i, "100000000", BackendServer.day(10), "090000", "活动室");
        }
        View home = tab(R.id.tab_home, 0);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.refresh_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Scrolling far past the end reaches the last row, which starts the next-page request.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        pullToRefresh(home);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void myTripsShowUpcomingAndFinishedTripsAndReloadAfterRating() throws Exception {
        // The added order puts T1 among the user's upcoming trips.
        server.addOrder(server.trips.get("T1"), user, "100000000000");
        View trips = tab(R.id.tab_search, 1);
        waitFor(() -> rows(trips).contains("社区法律讲座"));
        // A rating heard before the finished tab has loaded waits for that load.
        EventBus.getDefault().post(new cn.rentetix.client.event.RateTripEvent());
        // idle gives the early event time to be handled before the finished-trip page exists.
        ServerTestSupport.idle(1500);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) trips.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // instantiateItem returns the page-1 fragment that setCurrentItem already created, so its
        // view can be read.
        View done = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        waitFor(() -> rows(done).contains("调解邻里纠纷|") && rows(done).contains("评价|"));

        BackendServer.Order order = server.findOrder("T3", user.userId);
        // Marking the order as rated on the server and posting RateTripEvent must reload the
        // finished list so that its rating label disappears.
        order.evaStt = "0";
        order.score = "4";
        EventBus.getDefault().post(new cn.rentetix.client.event.RateTripEvent());
        waitFor(() -> rows(done).contains("调解邻里纠纷|") && !rows(done).contains("评价|"));
    }

    @Test
    public void advisersListAllOrOneCommunityAndRefreshGoesBackToAll() throws Exception {
        // A second adviser in the chosen community lets the filter be seen dropping the fixture
        // adviser while keeping this one.
        BackendServer.User other = server.addUser("13900000002", "x", "01");
        other.name = "赵律师";
        other.communityId = "310104001001";
        View advisers = tab(R.id.tab_cart, 2);
        waitFor(() -> rows(advisers).contains("李律师") && rows(advisers).contains("赵律师"));

        EventBus.getDefault().post(new CommunitySelectedEvent(community("310104001001", 1)));
        waitFor(() -> !rows(advisers).contains("李律师") && rows(advisers).contains("赵律师"));

        // A refresh drops the community filter and lists all advisers again.
        pullToRefresh(advisers);
        waitFor(() -> rows(advisers).contains("李律师") && rows(advisers).contains("赵律师"));

        ((RecyclerView) advisers.findViewById(R.id.refresh_recycler_view)).getChildAt(0)
                .findViewById(R.id.image_view_phone).performClick();
        // Tapping the phone icon on the first adviser must give this toast for the fixture user.
        toast("您所在的社区不在试点范围内，请耐心等待试点的开通");
    }
}
