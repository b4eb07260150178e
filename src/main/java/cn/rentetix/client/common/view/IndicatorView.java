/*
 * Builds one equal-width TextView tab per page of the pager's adapter and marks the tab of the
 * current page. It turns the pager when a tab is tapped, and follows page changes through a
 * listener. Tabs are built once per setViewPager call, from the adapter it has at that moment, so
 * the pager needs its adapter first.
 */
package cn.rentetix.client.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

/**
 * A strip of tabs for a ViewPager: one title a page, the current one marked; a tap turns to its page.
 */
public class IndicatorView extends LinearLayout {

    private ViewPager viewPager;

    /**
     * Only the XML-inflation constructor exists, so the view is built from a layout.
     */
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Drops the tabs of any earlier call so that the strip matches the current adapter.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own tab's index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly: four pages give each tab a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        // The listener fires only on later changes, so the starting page is marked here.
        mark(pager.getCurrentItem());
    }

    private void mark(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child has to be a TextView; any other view added to the strip would make this
            // cast throw.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == current);
            // Both the selected state, for state-list drawables, and the text colour follow the
            // current page.
            tab.setTextColor(getResources().getColor(i == current ? R.color.colorBottomPressed : R.color.colorBottomNormal));
        }
    }
}
