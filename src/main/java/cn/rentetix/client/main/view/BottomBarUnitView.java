/*
 * A bottom-bar tab made of an icon and a label that switches between a normal look and a pressed
 * look. The constructor loads default colours, inflates the layout, reads the XML attributes into
 * fields and then calls refresh. Afterwards, setUnitPressed flips the shared pressed flag, and
 * refresh applies the matching text colour and drawable.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.client.R;

public class BottomBarUnitView extends LinearLayout {
    private TextView mTextView;
    private ImageView imageView;
    /**
     * Chooses which of the two colour and drawable pairs refresh shows; it is set from the
     * bu_pressed attribute or by setUnitPressed.
     */
    private boolean pressed;

    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private String text;
    private int normalColor;
    private int pressedColor;

    public BottomBarUnitView(Context context) {
        this(context, null);
    }

    public BottomBarUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Colours must be loaded before the attribute loop, because they are the fallback values
        // passed to getColor when a colour attribute is absent.
        initColors(context);

        View contentView = inflate(context, R.layout.view_bottom_bar_unit, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bottomUnit);

        // Each attribute sets one field. Fields never set stay null or false.
        int cnt = a.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case R.styleable.bottomUnit_bu_normalDrawable:
                    normalDrawable = a.getDrawable(index);
                    break;
                case R.styleable.bottomUnit_bu_normalTextColor:
                    normalColor = a.getColor(index, normalColor);
                    break;
                case R.styleable.bottomUnit_bu_pressed:
                    pressed = a.getBoolean(index, false);
                    break;
                case R.styleable.bottomUnit_bu_pressedDrawable:
                    pressedDrawable = a.getDrawable(index);
                    break;
                case R.styleable.bottomUnit_bu_pressedTextColor:
                    pressedColor = a.getColor(index, pressedColor);
                    break;
                case R.styleable.bottomUnit_bu_text:
                    text = a.getString(index);
                    break;
                default:
                    break;

            }
        }
        // The TypedArray is handed back once every value has been copied into a field, so it must
        // not be read after this point.
        a.recycle();

        mTextView = (TextView) contentView.findViewById(R.id.text_view);
        imageView = (ImageView) contentView.findViewById(R.id.image_view);

        // The child views are looked up first, so that refresh can apply the attribute values to
        // them.
        refresh();
    }

    private void initColors(Context context) {
        normalColor = context.getResources().getColor(R.color.colorBottomNormal);
        pressedColor = context.getResources().getColor(R.color.colorBottomPressed);
    }

    /**
     * Redraws only when the state actually changes, so BottomBarView can call this on every tab
     * after each click.
     */
    public void setUnitPressed(boolean p) {
        if (pressed != p) {
            pressed = p;
            refresh();
        }
    }

    public void refresh() {
        mTextView.setText(text);
        if (pressed) {
            mTextView.setTextColor(pressedColor);
            imageView.setImageDrawable(pressedDrawable);
        } else {
            mTextView.setTextColor(normalColor);
            imageView.setImageDrawable(normalDrawable);
        }
    }
}
