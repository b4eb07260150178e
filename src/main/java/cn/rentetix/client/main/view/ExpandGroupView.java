/*
 * A list group header with a title and a divider line, inflated in the constructor; callers set
 * the title and show or hide the divider for each row.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class ExpandGroupView extends RelativeLayout {

    private TextView titleView;
    private View dividerView;

    public ExpandGroupView(Context context) {
        this(context, null);
    }

    public ExpandGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_expand_group, this);
        titleView = (TextView) findViewById(R.id.text_view_title);
        dividerView = findViewById(R.id.divider);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the divider keeps its space and the header height
     * stays the same whether the divider shows or not.
     */
    public void setDividerVisible(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.INVISIBLE);
        }
    }
}
