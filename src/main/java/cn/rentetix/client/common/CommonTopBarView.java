/*
 * Title bar inflated from view_common_top_bar, with back, centre and right text buttons sent
 * through one onClick to up to two listener interfaces. The two setOnBarClickedListener overloads
 * keep separate fields, so both listeners can be set at once.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

/**
 * The title bar at the top of each screen: a back button, a centre title and a right text button.
 */
public class CommonTopBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Back and centre taps reach this listener before the BarClickListener.
     */
    public interface OnBarClickListener {
        void onBackClick();

        void onLeftClick();

        void onCenterClick();

        void onRightClick();
    }

    /**
     * The right-icon and second-right callbacks have empty defaults, so implementers may leave
     * them out.
     */
    public interface BarClickListener {
        void onLeftClicked();

        void onCenterClicked();

        void onRightClicked();

        default void onRightIconClicked() {
        }

        default void onRightSecondClicked() {
        }
    }

    private final TextView backView;
    private final TextView centerView;
    private final TextView rightView;
    private OnBarClickListener onBarClickListener;
    private BarClickListener barClickListener;

    public CommonTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_common_top_bar, this);
        backView = (TextView) findViewById(R.id.top_bar_back);
        centerView = (TextView) findViewById(R.id.top_bar_center);
        rightView = (TextView) findViewById(R.id.top_bar_right);
        backView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public void setOnBarClickedListener(OnBarClickListener listener) {
        this.onBarClickListener = listener;
    }

    public void setOnBarClickedListener(BarClickListener listener) {
        this.barClickListener = listener;
    }

    public void setCenterText(String text) {
        centerView.setText(text);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        backView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftButtonVisible(boolean visible) {
        setBackVisible(visible);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing with the stored views.
        if (v == backView) {
            if (onBarClickListener != null) {
                onBarClickListener.onBackClick();
            }
            if (barClickListener != null) {
                barClickListener.onLeftClicked();
            }
        } else if (v == centerView) {
            if (onBarClickListener != null) {
                onBarClickListener.onCenterClick();
            }
            if (barClickListener != null) {
                barClickListener.onCenterClicked();
            }
        } else if (onBarClickListener != null) {
            onBarClickListener.onRightClick();
        } else if (barClickListener != null) {
            barClickListener.onRightClicked();
        }
    }
}
