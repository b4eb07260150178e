/*
 * A labelled unit that shows a type line and hint lines from an inflated layout; the constructor
 * finds the three text views, and the two setters write the type and the first hint.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class TripDoneUnitView extends LinearLayout {
    private TextView typeView;
    private TextView hintView;
    private TextView hintView2;
    
    public TripDoneUnitView(Context context) {
        this(context, null);
    }
    
    public TripDoneUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TripDoneUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_trip_done_unit, this);
        typeView = (TextView) findViewById(R.id.text_view_type);
        hintView = (TextView) findViewById(R.id.text_view_hint);
        hintView2 = (TextView) findViewById(R.id.text_view_hint2);

    }

    /**
     * Sets the type line; the view exists from construction, so this can be called at once.
     */
    public void setTypeString(String des) {
        typeView.setText(des);
    }

    /**
     * Writes only the first hint view.
     */
    public void setHintString(String des) {
        hintView.setText(des);
    }
}
