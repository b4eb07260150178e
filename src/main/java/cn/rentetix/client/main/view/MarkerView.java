/*
 * A small marker label: the constructor inflates a layout with one text view, and setTextView
 * writes the given title into it.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class MarkerView extends LinearLayout {
    private TextView textView;

    public MarkerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_marker, this);
        textView = (TextView) view.findViewById(R.id.text_view);
    }

    /**
     * Sets the marker's label; it can be called at any time after construction.
     */
    public void setTextView(String title) {
        textView.setText(title);
    }
}
