/*
 * Hosts a top bar, a two-page ViewPager of demand lists with a tab indicator, and a floating
 * button for publishing a new demand. onViewCreated wires these up in a fixed order: views are
 * looked up, then the pager adapter is built from matching title and fragment lists, then the
 * adapter is attached to the pager and indicator. The floating button first checks the stored
 * certificate ID. It then sends the user either to enter that ID or to the publish screen.
 */
package cn.rentetix.client.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.client.R;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.TabPagerAdapter;
import cn.rentetix.client.common.DialogUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.IndicatorView;
import cn.rentetix.client.main.activity.PublishDemandActivity;
import cn.rentetix.client.main.activity.SetCertIdActivity;

import java.util.ArrayList;

public class MyNeedsFragment extends Fragment implements View.OnClickListener {

    private CommonTopBarView topBar;
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private TabPagerAdapter pagerAdapter;
    private FloatingActionButton fab;

    /**
     * 标题数组
     */
    private String[] tabTitles = new String[]{"待解决问题", "已解决问题"};

    public static MyNeedsFragment newInstance() {

        final Bundle args = new Bundle();

        // The arguments are an empty Bundle, and this fragment reads nothing from them.
        final MyNeedsFragment fragment = new MyNeedsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_needs, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initViewPager uses viewPager, indicatorView and pagerAdapter, so it
        // must come after both initViews and initAdapter.
        initViews();
        initData();
        initAdapter();
        initViewPager();
    }

    private void initViews() {
        // getView() is only non-null once onCreateView has returned, which is why this runs from
        // onViewCreated.
        topBar = getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
            }

            @Override
            public void onCenterClicked() {
            }

            @Override
            public void onRightClicked() {
            }

            @Override
            public void onRightSecondClicked() {
            }
        });
        topBar.setCenterText("我的需求");
        topBar.setLeftButtonVisible(false);
        viewPager = getView().findViewById(R.id.view_pager);
        indicatorView = getView().findViewById(R.id.indicator_view);
        fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    private void initData() {
    }

    private void initAdapter() {
        // The child fragment manager keeps the two list fragments owned by this fragment rather
        // than by the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), createTitles(), createFragments());
    }

    private ArrayList<Fragment> createFragments() {
        final ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(MyNeedsListFragment.newInstance("12"));
        fragments.add(MyNeedsListFragment.newInstance("03"));
        return fragments;
    }

    private ArrayList<String> createTitles() {
        final ArrayList<String> titles = new ArrayList<>();
        for (final String title : tabTitles) {
            titles.add(title);
        }
        return titles;
    }

    private void initViewPager() {
        // A limit of 2 is at least the page count, so neither list fragment is torn down when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        indicatorView.setViewPager(viewPager);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fab:
                final UserSession session = UserSession.getInstance();
                String identificationId = session.getCertId(getContext());
                // TextUtils.isEmpty treats null and "" alike, so a missing or blank stored ID
                // leads to the dialog, whose button opens SetCertIdActivity.
                if (TextUtils.isEmpty(identificationId)) {
                    DialogUtils.showDialog(getContext(), "提醒", "您还未输入身份证号，请输入身份证号", "去输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            startSetCertId();
                        }
                    });
                } else {
                    startPublishDemand();
                }
                break;
        }
    }

    private void startPublishDemand() {
        startActivity(new Intent(getContext(), PublishDemandActivity.class));
    }

    private void startSetCertId() {
        startActivity(new Intent(getContext(), SetCertIdActivity.class));
    }
}
