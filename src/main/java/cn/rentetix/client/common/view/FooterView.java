/*
 * Footer row inflated from view_footer into this layout that exposes only its text and whether
 * that text shows.
 */
package cn.rentetix.client.common.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class FooterView extends RelativeLayout {

    private TextView textView;

    public FooterView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_footer, this);
        textView = (TextView) findViewById(R.id.text_view);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextViewVisible(boolean visible) {
        if (visible) {
            textView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the footer keeps its height while the text is hidden.
            textView.setVisibility(INVISIBLE);
        }
    }
}
