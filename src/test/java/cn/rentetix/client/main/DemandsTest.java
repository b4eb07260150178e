/*
 * Follows a user through demands. The add button on MyNeedsFragment first sends a user with no ID
 * number to SetCertIdActivity, and later opens PublishDemandActivity. The published demand appears
 * in the first tab and, once completed from DemandDetailActivity, in the second. setUp saves the
 * seeded user's id, token and community in UserSession and fixes the location, because the demand
 * records both the community and the coordinates.
 */
package cn.rentetix.client.main;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.main.activity.DemandDetailActivity;
import cn.rentetix.client.main.activity.PublishDemandActivity;
import cn.rentetix.client.main.activity.SetCertIdActivity;
import cn.rentetix.client.main.fragment.MyNeedsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static cn.rentetix.client.ServerTestSupport.toast;
import static cn.rentetix.client.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemandsTest {

    private BackendServer server;
    private BackendServer.User user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        ServerTestSupport.grantAll();
        ServerTestSupport.locate(31.2304, 121.4737);
        app = RuntimeEnvironment.getApplication();
        user = server.findByMobile("13800000001");
        UserSession.getInstance().saveUserId(app, user.userId);
        UserSession.getInstance().saveToken(app, user.token);
        UserSession.getInstance().saveCommunity(app, user.communityId, "贵州路居委会");
    }

    private FragmentActivity showDemands() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyNeedsFragment()).commitNow();
        return host;
    }

    /**
     * Switches the pager to the page, then gets that page's fragment through instantiateItem and
     * formats its list with UserTabsTest.rows. It returns an empty string while the view is not
     * yet created, so waitFor can poll it.
     */
    private static String rows(FragmentActivity host, int page) {
        ViewPager pager = (ViewPager) host.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        View list = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
        return list == null ? "" : UserTabsTest.rows(list);
    }

    @Test
    public void idNumberIsCheckedThenTheAddButtonPublishesADemandThatCanBeCompleted() throws Exception {
        BackendServer.User other = server.findByMobile("13900000001");
        // Giving another user this number makes it a duplicate when typed later.
        other.certId = "11010519491231002X";
        FragmentActivity host = showDemands();
        host.findViewById(R.id.fab).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the question shown for a user with no ID number leads to
        // SetCertIdActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SetCertIdActivity.class.getName(), ServerTestSupport.started(host));

        SetCertIdActivity certId = Robolectric.buildActivity(SetCertIdActivity.class).setup().get();
        EditText number = (EditText) certId.findViewById(R.id.edit_text_cert_id);
        // The first number is refused for its format, the second because another user already
        // holds it, and only the third is stored on the user.
        number.setText("110105194912310021");
        certId.findViewById(R.id.text_view_commit).performClick();
        toast("身份证号格式有误，请输入正确的身份证号");
        number.setText("11010519491231002X");
        certId.findViewById(R.id.text_view_commit).performClick();
        toast("此身份证号已经被申请验证了，请确认是否输入有误");
        number.setText("440524188001010014");
        certId.findViewById(R.id.text_view_commit).performClick();
        toast("身份证更新成功");
        assertEquals("440524188001010014", user.certId);

        // With the ID number now set, the same add button opens the publish screen directly.
        host.findViewById(R.id.fab).performClick();
        assertEquals(PublishDemandActivity.class.getName(), ServerTestSupport.started(host));

        PublishDemandActivity publish = Robolectric.buildActivity(PublishDemandActivity.class).setup().get();
        publish.findViewById(R.id.text_view_publish_demand).performClick();
        // Publishing with an empty form raises a dialog instead of sending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText("邻居噪音扰民");
        publish.findViewById(R.id.text_view_type).performClick();
        ExpandableListView types = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandable_list_view);
        types.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header, 1 its first child and 2 its second
        // child. That child is labelled 法律咨询-民事法律 and stored as demType "2" and demDetailType
        // "22".
        types.performItemClick(null, 2, 0);
        assertEquals("法律咨询-民事法律", ((TextView) publish.findViewById(R.id.text_view_type)).getText().toString());
        ((EditText) publish.findViewById(R.id.edit_text_description)).setText("楼上每晚装修");
        // Runs pending main-thread work so the typed description is in place before publishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        publish.findViewById(R.id.text_view_publish_demand).performClick();
        waitFor(publish::isFinishing);
        // Only one demand is expected to exist here, so the first value is taken.
        BackendServer.Demand demand = server.demands.values().iterator().next();
        assertEquals("2", demand.demType);
        assertEquals("22", demand.demDetailType);
        assertEquals(user.communityId, demand.communityId);
        assertEquals(31.2304, Double.parseDouble(demand.latitude), 0.001);
        // Rows come back as fields separated by "|", so the title followed by the type shows the
        // new demand in the first tab.
        waitFor(() -> rows(host, 0).contains("邻居噪音扰民|法律咨询-民事法律|"));

        // Set on the server before the detail screen loads, so the screen shows the
        // lawyer-confirmed state and offers completion.
        demand.demStt = "3";
        DemandDetailActivity detail = Robolectric.buildActivity(DemandDetailActivity.class,
                new Intent().putExtra("DEMAND_ID", demand.demId)).setup().get();
        waitFor(() -> "邻居噪音扰民".equals(((TextView) detail.findViewById(R.id.text_view_title)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.line_lawyer_confirm_time).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.line_user_confirm_time).getVisibility());
        detail.findViewById(R.id.text_view_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要完成此需求？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("需求状态更新成功");
        // Completing sets status "0"; the user confirm time then shows, and the demand moves to
        // the second tab.
        assertEquals("0", demand.demStt);
        waitFor(() -> detail.findViewById(R.id.line_user_confirm_time).getVisibility() == View.VISIBLE);
        waitFor(() -> rows(host, 1).contains("邻居噪音扰民|"));
    }
}
