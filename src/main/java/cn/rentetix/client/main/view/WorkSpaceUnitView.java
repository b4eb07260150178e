/*
 * A workspace tile with an icon, a title and a number, all inflated in the constructor; three
 * setters write each part directly.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class WorkSpaceUnitView extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView numberView;
    
    public WorkSpaceUnitView(Context context) {
        this(context, null);
    }
    
    public WorkSpaceUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WorkSpaceUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_workspace_unit, this);
        titleView = (TextView) findViewById(R.id.text_view);
        numberView = (TextView) findViewById(R.id.text_view_number);
        imageView = (ImageView) findViewById(R.id.image_view);
    }

    /**
     * Takes a drawable resource id, which the ImageView loads itself.
     */
    public void setImageViewRes(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTextViewText(String title) {
        titleView.setText(title);
    }

    /**
     * Takes the number already formatted as a string, so any formatting is up to the caller.
     */
    public void setTextViewNumber(String number){numberView.setText(number);};

}
