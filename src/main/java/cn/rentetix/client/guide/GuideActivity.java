/*
 * Shows a four-page swipeable intro. onCreate inflates the layout, builds a TabPagerAdapter from
 * the titles and four GuideFragment pages, and attaches it to the ViewPager; initViews must run
 * before initViewPager, which uses viewPager.
 */
package cn.rentetix.client.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.TabPagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    /**
     * Four titles, one per fragment from createFragments; both lists are built in the same order.
     */
    private String[] titles = new String[]{"0", "1", "2", "3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initViews();
        initAdapter();
        initViewPager();
    }

    private void initViews() {
        viewPager = (ViewPager)findViewById(R.id.view_pager);
    }

    private void initAdapter() {
        adapter = new TabPagerAdapter(
                getSupportFragmentManager(),
                createTitles(),
                createFragments());
    }

    private ArrayList<Fragment> createFragments() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        // Each page gets its drawable and its 0-based index; GuideFragment treats index 3 as the
        // final page with the exit click.
        list.add(GuideFragment.newInstance(R.drawable.wallpaper_guide_01, 0));
        list.add(GuideFragment.newInstance(R.drawable.wallpaper_guide_02, 1));
        list.add(GuideFragment.newInstance(R.drawable.wallpaper_guide_03, 2));
        list.add(GuideFragment.newInstance(R.drawable.wallpaper_guide_04, 3));
        return list;
    }

    private ArrayList<String> createTitles() {
        ArrayList<String> list = new ArrayList<String>();
        for (String title : titles) {
            list.add(title);
        }
        return list;
    }

    private void initViewPager() {
        // With only four pages, a limit of 4 keeps every created page alive, so swiping back does
        // not rebuild views or reload images.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

}
