/*
 * A FrameLayout that caps its own height. Each constructor reads an optional ratio of the screen
 * height and an optional fixed dimension. init then turns these into one pixel limit, falling back
 * to 60% of the screen height. onMeasure clamps the incoming height to that limit before normal
 * measuring.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.rentetix.client.R;

public class MaxHeightView extends FrameLayout {
    private float maxHeightRatio;
    private float maxHeightDimen;
    private float maxHeight;

    public MaxHeightView(Context context) {
        super(context);
        // This constructor has no attributes, so the zero values lead init to the 60% default.
        maxHeightRatio = 0.f;
        maxHeightDimen = 0.f;
        maxHeight = 0.0f;
        init();
    }


    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);

        int cnt = a.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int index = a.getIndex(i);
            // The screen-height ratio, or the fixed dimension in pixels. Other attributes are
            // ignored.
            if (index == R.styleable.MaxHeightView_mhv_HeightRatio) {
                maxHeightRatio = a.getFloat(index, 0.f);
                continue;
            }
            if (index == R.styleable.MaxHeightView_mhv_HeightDimen) {
                maxHeightDimen = a.getDimension(index, 0.f);
            }
        }

        a.recycle();
    }

    private void init() {

        // Worked example on a 1920-pixel screen: nothing set gives 1152; ratio 0.5 alone gives
        // 960; dimension 800 alone gives 800; both together give min(800, 960) = 800. Zero or
        // negative values count as unset.
        if (maxHeightDimen <= 0 && maxHeightRatio <= 0) {
            maxHeight = getScreenHeight(getContext()) * 0.6f;
        } else if (maxHeightDimen <= 0 && maxHeightRatio > 0) {
            maxHeight = getScreenHeight(getContext()) * maxHeightRatio;
        } else if (maxHeightDimen > 0 && maxHeightRatio <= 0) {
            maxHeight = maxHeightDimen;
        } else {
            maxHeight = Math.min(maxHeightDimen, getScreenHeight(getContext()) * maxHeightRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In every mode the size is cut to maxHeight and the mode is kept; for example, AT_MOST
        // 1500 with a limit of 1152 becomes AT_MOST 1152. Sizes at or below the limit pass through
        // unchanged.
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        if (modeH == MeasureSpec.EXACTLY) {
            if (!(sizeH <= maxHeight)) {
                sizeH = (int) maxHeight;
            }
        }
        if (modeH == MeasureSpec.UNSPECIFIED) {
            if (!(sizeH <= maxHeight)) {
                sizeH = (int) maxHeight;
            }
        }
        if (modeH == MeasureSpec.AT_MOST) {
            if (!(sizeH <= maxHeight)) {
                sizeH = (int) maxHeight;
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeH, modeH);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @SuppressWarnings("deprecation")
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses the deprecated Display.getHeight, which gives the default display's height in
        // pixels; it is read once in init, so a later rotation does not update the limit.
        return wm.getDefaultDisplay().getHeight();
    }

}
