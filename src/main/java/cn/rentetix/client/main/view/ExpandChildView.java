/*
 * A list child row holding a single title text view; the constructor inflates the layout, and
 * setTitle writes into it.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class ExpandChildView extends RelativeLayout {

    private TextView titleView;

    public ExpandChildView(Context context) {
        this(context, null);
    }

    public ExpandChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the title view is always found before setTitle can be called.
     */
    public ExpandChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_expand_child, this);
        titleView = (TextView) findViewById(R.id.text_view_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
