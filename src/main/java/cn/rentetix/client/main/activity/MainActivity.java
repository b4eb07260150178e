/*
 * Hosts the four bottom-bar tabs in one content frame. Each tab's fragment stays alive, and
 * switching uses hide/show rather than replace. Fragments are tagged and found through the
 * R.array.main_bottom_items string array, so tab index i maps to tabTags[i]. The activity is
 * registered on EventBus from onCreate to onDestroy: a done-trip event opens MyTripDoneActivity
 * and a LogoutEvent finishes it. Back must be pressed twice within two seconds to exit the
 * process.
 */
package cn.rentetix.client.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.event.LogoutEvent;
import cn.rentetix.client.event.MyTripDoneActivityEvent;
import cn.rentetix.client.event.MyTripModifyActivityEvent;
import cn.rentetix.client.main.fragment.GuwenFragment;
import cn.rentetix.client.main.fragment.HomeFragment;
import cn.rentetix.client.main.fragment.MineFragment;
import cn.rentetix.client.main.fragment.PublishedTripFragment;
import cn.rentetix.client.main.view.BottomBarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * currentFragment is the visible tab. previousFragment is set on each switch and is the one
     * hidden by that transaction.
     */
    private Fragment currentFragment;
    private Fragment previousFragment;
    private BottomBarView bottomBar;
    private String[] tabTags;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);
        tabTags = getResources().getStringArray(R.array.main_bottom_items);
        // tabTags must be loaded first, because showHomeFragment tags its fragment with
        // tabTags[0].
        showHomeFragment();
        setupBottomBar();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showHomeFragment() {
        currentFragment = new HomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tagging with tabTags[0] lets switchTab(0) find this instance instead of creating a
        // second HomeFragment.
        ft.add(R.id.content_frame, currentFragment, tabTags[0]);
        ft.commitAllowingStateLoss();
    }

    private void setupBottomBar() {
        bottomBar.setTabClickedListener(new BottomBarView.OnTabClickListener() {
            @Override
            public void onTabClick(View view) {
                // Each tab id maps to an index from 0 to 3; other ids are ignored.
                switch (view.getId()) {
                    case R.id.tab_home:
                        switchTab(0);
                        break;
                    case R.id.tab_search:
                        switchTab(1);
                        break;
                    case R.id.tab_cart:
                        switchTab(2);
                        break;
                    case R.id.tab_mine:
                        switchTab(3);
                        break;
                }
            }
        });
    }

    /**
     * Example: the first switch from home to index 2 finds no fragment tagged tabTags[2], so it
     * creates a GuwenFragment, hides home and adds the new one. Later switches to index 2 find it
     * by tag and only show it. Selecting the current tab hides and shows the same fragment in one
     * transaction.
     */
    public void switchTab(int tab) {
        previousFragment = currentFragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        currentFragment = fm.findFragmentByTag(tabTags[tab]);

        if (currentFragment == null) {
            switch (tab) {
                case 0:
                    currentFragment = HomeFragment.newInstance();
                    break;
                case 1:
                    currentFragment = PublishedTripFragment.newInstance();
                    break;
                case 2:
                    currentFragment = GuwenFragment.newInstance();
                    break;
                case 3:
                    currentFragment = MineFragment.newInstance();
                    break;
                // The default case leaves currentFragment null, so callers must pass 0 to 3, as
                // setupBottomBar does.
                default:
                    break;
            }
        }

        if (!currentFragment.isAdded()) {
            ft.hide(previousFragment)
                    .add(R.id.content_frame, currentFragment, tabTags[tab])
                    .commit();
        } else {
            ft.hide(previousFragment)
                    .show(currentFragment)
                    .commit();
        }
    }

    /**
     * Nothing is written to outState here, so no fragment state is saved for restoration.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is intentionally not called
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyTripModifyActivityEvent e) {
    }

    /**
     * Opens MyTripDoneActivity, passing the event's tripNo under the "Trip_No" extra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyTripDoneActivityEvent e) {
        Intent intent = new Intent(this, MyTripDoneActivity.class);
        intent.putExtra("Trip_No", e.tripNo);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // Example: with the last press at 10000 ms, a press at 11500 ms (gap 1500) exits the
            // process. A press at 12500 ms (gap 2500) shows the toast again and becomes the new
            // reference time.
            if (now - lastBackPressTime > 2000) {
                ToastUtils.show(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
                lastBackPressTime = now;
                return true;
            } else {
                System.exit(0);
            }
        }
        // Other keys fall through to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent logoutEvent) {
        // ChangePhoneNumberActivity posts LogoutEvent after a phone change, so this activity
        // closes once the user is sent back to AccountActivity.
        finish();
    }
}
