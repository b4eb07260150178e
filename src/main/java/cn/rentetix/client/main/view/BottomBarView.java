/*
 * A four-tab bottom bar that inflates its layout, finds the home, search, cart and mine
 * BottomBarUnitView children, and acts as their shared click listener. On each click it first
 * notifies an optional outside OnTabClickListener. It then marks the clicked tab pressed and every
 * other tab not pressed, so exactly one tab shows the pressed look after a click.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarView extends LinearLayout implements View.OnClickListener {
    /**
     * Holds the four tabs in bar order; onClick casts every entry to BottomBarUnitView.
     */
    private List<View> tabs = new ArrayList<View>();

    private BottomBarUnitView homeTab;
    private BottomBarUnitView searchTab;
    private BottomBarUnitView cartTab;
    private BottomBarUnitView mineTab;

    private OnTabClickListener tabClickedListener;

    public BottomBarView(Context context) {
        super(context);
        init(context);
    }


    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View contentView = inflate(context, R.layout.view_bottom_bar, this);

        homeTab = (BottomBarUnitView) contentView.findViewById(R.id.tab_home);
        searchTab = (BottomBarUnitView) contentView.findViewById(R.id.tab_search);
        cartTab = (BottomBarUnitView) contentView.findViewById(R.id.tab_cart);
        mineTab = (BottomBarUnitView) contentView.findViewById(R.id.tab_mine);

        homeTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        homeTab.setTag("mHome");
        searchTab.setTag("mSearch");
        cartTab.setTag("mCart");
        mineTab.setTag("mMine");

        // Clearing before adding keeps the list at exactly these four entries.
        tabs.clear();

        tabs.add(homeTab);
        tabs.add(searchTab);
        tabs.add(cartTab);
        tabs.add(mineTab);
    }

    public void setTabClickedListener(OnTabClickListener listener) {
        this.tabClickedListener = listener;
    }

    @Override
    public void onClick(View v) {

        // The listener sees the click before the pressed states change; with no listener set, only
        // the visuals update.
        if (tabClickedListener != null) {
            tabClickedListener.onTabClick(v);
        }
        for (View tab : tabs) {
            if (v == tab) {
                ((BottomBarUnitView) tab).setUnitPressed(true);
            } else {
                ((BottomBarUnitView) tab).setUnitPressed(false);
            }
        }
    }

    /**
     * Lets a host react to tab clicks; the view passed in is the tapped tab, and its tag tells
     * which tab it is.
     */
    public interface OnTabClickListener {
        void onTabClick(View view);
    }
}
