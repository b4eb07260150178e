/*
 * Hosts the two trip tabs in a ViewPager under a top bar titled "我的行程" with the back control
 * hidden. onViewCreated runs initViews, initListeners, initPagerAdapter and initViewPager in that
 * order. initViewPager needs both the views found by initViews and the adapter built by
 * initPagerAdapter. The IndicatorView is attached to the pager last, after the adapter is set.
 */
package cn.rentetix.client.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.client.R;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.TabPagerAdapter;
import cn.rentetix.client.common.view.IndicatorView;

import java.util.ArrayList;

/**
 * 我的行程
 */

public class PublishedTripForUserFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private CommonTopBarView topBar;
    private IndicatorView indicatorView;

    /**
     * The title order must match buildFragmentList: index 0 goes to MyTripNotStartedFragment and
     * index 1 to MyTripDoneFragment.
     */
    private String[] tabTitles = new String[]{
            "待出行",
            "已完成"
    };

    public PublishedTripForUserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the top bar, the pager and the indicator looked up in initViews.
        View view = inflater.inflate(R.layout.fragment_published_route, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initPagerAdapter();
        initViewPager();
    }

    private void initViews() {
        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        // Every bar callback is empty, so taps on the bar do nothing.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {

            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        topBar.setCenterText("我的行程");
        // 隐藏后退
        topBar.setBackVisible(false);
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        indicatorView = (IndicatorView) getView().findViewById(R.id.indicator_view);
    }

    private void initListeners() {

    }

    private void initPagerAdapter() {
        // Child fragments go to getChildFragmentManager, so the tabs are managed inside this
        // fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), buildTitleList(), buildFragmentList());
    }

    private ArrayList<Fragment> buildFragmentList() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // 待出行
        fragments.add(MyTripNotStartedFragment.newInstance());
        // 已完成
        fragments.add(MyTripDoneFragment.newInstance());
        return fragments;
    }

    private ArrayList<String> buildTitleList() {
        ArrayList<String> titles = new ArrayList<>();
        for (String title : tabTitles) {
            titles.add(title);
        }
        return titles;
    }

    private void initViewPager() {
        // With two pages, a limit of 2 keeps both tab fragments alive while switching between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        indicatorView.setViewPager(viewPager);
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }
}
