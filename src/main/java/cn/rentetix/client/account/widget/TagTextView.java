/*
 * Chip text in white at 12 sp on selector_tag_btn, with horizontal padding twice the vertical.
 */
package cn.rentetix.client.account.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import cn.rentetix.client.R;

/**
 * A service-type chip on the poster.
 */
public class TagTextView extends TextView {

    public TagTextView(Context context) {
        super(context);
        // 6 dp in pixels: 12 at xhdpi, which gives 24 px at the sides and 12 px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(2 * padding, padding, 2 * padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.selector_tag_btn);
    }
}
