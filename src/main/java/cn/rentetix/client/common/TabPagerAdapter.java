/*
 * Serves a fixed list of fragments to a ViewPager, plus their titles for tab labels. Entries at
 * the same position in the two lists belong together.
 */
package cn.rentetix.client.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with a title each.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager manager, List<String> titles, List<Fragment> fragments) {
        super(manager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment for a position is not yet in the
        // FragmentManager, and keeps it there afterwards.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, or this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
