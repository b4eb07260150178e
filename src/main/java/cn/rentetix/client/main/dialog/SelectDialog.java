/*
 * Shows a centred dialog holding a two-level expandable list of strings, and reports what the user
 * taps as a SelectEvent on the EventBus. Builder gathers a title, the group labels, a parallel
 * list of child-label lists and a type value into Params. initViews turns these into a
 * GroupAdapter. Tapping a child posts its group and child positions, and tapping a group with no
 * children posts the group position with -1 as the child. Each event carries the builder's type so
 * receivers can tell which list produced it.
 */
package cn.rentetix.client.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.rentetix.client.R;
import cn.rentetix.client.event.SelectEvent;
import cn.rentetix.client.main.view.ExpandChildView;
import cn.rentetix.client.main.view.ExpandGroupView;

import java.util.ArrayList;

public class SelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Read again at click time by the list listeners, not only during setup.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;
    private View bottomView;
    private ExpandableListView listView;
    /**
     * Used by the group-click listener to decide whether a group counts as a selection.
     */
    private GroupAdapter adapter;

    private void setParams(Params params) {
        this.params = params;
    }

    protected SelectDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog);
        configureWindow();
        initViews();
    }

    /**
     * Sets the window to 80% of the display width (1440 px gives 1152 px) with wrapped height. The
     * window is centred and can be dismissed by an outside touch.
     */
    public void configureWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (getScreenWidth(getContext()) * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);
        listView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        // Removes the default expand arrow and every divider. Group rows show their own divider
        // through setDividerVisible instead.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setChildDivider(null);
        listView.setDividerHeight(0);
        // Returning false leaves the list's default handling in place, so groups that have
        // children still expand and collapse.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group without children is itself the selection
                if (adapter.getClampedChildCount(groupPosition) <= 0) {
                    EventBus.getDefault().post(new SelectEvent(params.type, groupPosition, -1));
                }
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Posts on every child tap without closing the dialog. Returning false keeps the
                // list's default click handling.
                EventBus.getDefault().post(new SelectEvent(params.type, groupPosition, childPosition));
                return false;
            }
        });
        // Fallback for a dialog not created through the Builder. The fields stay at their
        // defaults: title null and type 0.
        if (params == null) {
            params = new Params();
        }
        titleView.setText(params.title);
        titleView.setBackgroundDrawable(createTopRoundedDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, Color.WHITE));

        // The adapter keeps the very lists the caller passed to the Builder, not copies.
        adapter = new GroupAdapter(params.context, params.groups, params.childItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                onDoneClick();
                break;
            default:
                break;
        }
    }

    private void onDoneClick() {
    }

    /**
     * A non-static inner class, so it can call the dialog's dpToPx. groups and childItems are
     * parallel: childItems.get(i) holds the labels shown under groups.get(i).
     */
    class GroupAdapter extends BaseExpandableListAdapter {

        Context context;
        ArrayList<String> groups;
        ArrayList<ArrayList<String>> childItems;

        /**
         * Moves an out-of-range position to the nearest valid group before counting. With 3
         * groups, position 5 reads group 2 and -1 reads group 0.
         */
        public int getClampedChildCount(int groupPosition) {
            if (groupPosition < 0) {
                groupPosition = 0;
            }
            if (groupPosition >= groups.size()) {
                groupPosition = groups.size() - 1;
            }
            return childItems.get(groupPosition).size();
        }

        public GroupAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<String>> childItems) {
            this.context = context;
            this.groups = groups;
            this.childItems = childItems;
        }

        /**
         * Ids are plain positions, so they are not declared stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childItems.get(groupPosition).size();
        }

        /**
         * Reuses convertView when the list offers one. Every child row this adapter creates is an
         * ExpandChildView, so the cast holds, and only the title needs rebinding.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String title = childItems.get(groupPosition).get(childPosition);
            ExpandChildView view = null;
            if (convertView == null) {
                view = createChildView();
            } else {
                view = (ExpandChildView) convertView;
            }
            view.setTitle(title);
            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * Recycles like getChildView: the cast relies on every group row coming from
         * createGroupView.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String title = groups.get(groupPosition);
            ExpandGroupView view = null;
            if (convertView == null) {
                view = createGroupView();
            } else {
                view = (ExpandGroupView) convertView;
            }
            view.setTitle(title);
            // The first group hides its divider and every other group shows it. Both branches are
            // needed because a recycled view would otherwise keep the previous row's setting.
            if (groupPosition == 0) {
                view.setDividerVisible(false);
            } else {
                view.setDividerVisible(true);
            }
            return view;
        }

        /**
         * Rows inside a list view need AbsListView.LayoutParams. Children are 42 dp tall, which is
         * 126 px at density 3.
         */
        public ExpandChildView createChildView() {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 42)
            );
            ExpandChildView child = new ExpandChildView(context);
            child.setLayoutParams(params);
            return child;
        }

        /**
         * Group rows are 48 dp tall, which is 144 px at density 3, a little taller than child
         * rows.
         */
        public ExpandGroupView createGroupView() {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 48)
            );
            ExpandGroupView group = new ExpandGroupView(context);
            group.setLayoutParams(params);
            return group;
        }
    }

    public static class Builder {

        private final Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title.toString();
            return this;
        }

        /**
         * Stores the caller's list itself, so the adapter later shows exactly these entries.
         */
        public Builder setGroups(ArrayList<String> groups) {
            params.groups = groups;
            return this;
        }

        /**
         * Needs one inner list per group, in group order. An empty inner list makes its group
         * selectable by a direct tap.
         */
        public Builder setChildItems(ArrayList<ArrayList<String>> childItems) {
            params.childItems = childItems;
            return this;
        }

        /**
         * The type is copied into every SelectEvent this dialog posts.
         */
        public Builder setType(int type) {
            params.type = type;
            return this;
        }

        public SelectDialog build() {
            SelectDialog dialog = new SelectDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }

    private Drawable createRoundDrawable(float[] radii, int color) {
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable createTopRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        float[] rads = new float[]{px, px, px, px, 0f, 0f, 0f, 0f};
        return createRoundDrawable(rads, color);
    }

    private Drawable createBottomRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        float[] rads = new float[]{0f, 0f, 0f, 0f, px, px, px, px};
        return createRoundDrawable(rads, color);
    }

    /**
     * Rounds to the nearest pixel: 42 dp at density 1.5 gives 63.0 + 0.5 = 63.5, which is 63 px.
     */
    private int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    private static class Params {

        public Context context;
        public String title;
        public ArrayList<String> groups;
        public ArrayList<ArrayList<String>> childItems;
        /**
         * type defaults to 0 when setType is never called.
         */
        public int type = 0;
    }
}
