/*
 * Shows a centered dialog, 80% of the screen wide, where the user types a whole-number count,
 * prefilled with the original count when it is non-zero. Pressing done posts a WanshancunjuEvent
 * with the new and original counts through the default EventBus. The Builder fills a private
 * Params holder and attaches it to the dialog before showing. onCreate then sizes the window,
 * applies the cancelable flag and binds the views from it. Rounded white backgrounds for the title
 * and the bottom area are drawn in code.
 */
package cn.rentetix.client.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.WanshancunjuEvent;

/**
 * 输入次数的dialog
 */

public class WanshancunjuDialog extends Dialog implements View.OnClickListener {

    /**
     * Comes from Builder.build() and is read in initWindow, initViews and submit, so it must be
     * set before onCreate.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;
    private InputEditTextView inputView;
    private View bottomView;

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Protected; Builder.build() constructs it and then attaches Params.
     */
    protected WanshancunjuDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which finds tv_title, tv_done, rl_bottom_container and input
        // in this layout.
        setContentView(R.layout.layout_mddialog_wanshancunju);
        initWindow();
        initViews();
    }

    public void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width in pixels, truncated: a 1440 px screen gives 1152 px. Height
        // wraps the content.
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Order matters: setCanceledOnTouchOutside(true) also turns cancelable on, so this call
        // comes after it. A false value then blocks both back-key and outside-touch cancel.
        setCancelable(params.cancelable);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        titleView.setText(params.title);
        // Only the top two corners are rounded, matching the bottom container's rounded bottom
        // corners.
        titleView.setBackgroundDrawable(createTopRoundDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundDrawable(getContext(), 4, Color.WHITE));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (params.count != 0) {//count不为0时将原来的次数显示给用户
            // The count is written as plain digits, so the same text parses back in submit.
            inputView.getEditText().setText(String.valueOf(params.count));
        }
    }

    @Override
    public void onClick(View v) {
        // doneView is the only view with this listener; other ids fall through.
        switch (v.getId()) {
            case R.id.tv_done:
                submit();
                break;
        }
    }

    /**
     * Empty or too large input only shows a toast. Otherwise it posts WanshancunjuEvent with the
     * new count first and the original count second. The dialog stays open here.
     */
    private void submit() {
        String count = inputView.getContent();
        if (TextUtils.isEmpty(count)) {
            ToastUtils.show(getContext(), "请输入次数");
        } else {
            //通知监听者
            try {
                // Integer.valueOf throws for text beyond the int range, e.g. 2147483648, or for
                // anything that is not a plain decimal integer. The event is then skipped.
                EventBus.getDefault().post(new WanshancunjuEvent(Integer.valueOf(count), params.count));
            } catch (NumberFormatException e) {
                ToastUtils.show(getContext(), "请输入正确的次数");
            }
        }
    }

    /**
     * outerRadii is eight values, an x/y pair per corner clockwise from top-left. The null inner
     * arguments give a solid fill in one color.
     */
    private Drawable createRoundRectDrawable(float[] outerRadii, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable createTopRoundDrawable(Context context, int effectRadius, int color) {
        int roundRectRadius = dpToPx(context, effectRadius);
        // The top-left and top-right pairs carry the radius; the bottom pairs are 0.
        return createRoundRectDrawable(new float[]{
                roundRectRadius, roundRectRadius, roundRectRadius,
                roundRectRadius, 0, 0, 0, 0}, color);
    }

    private Drawable createBottomRoundDrawable(Context context, int effectRadius, int color) {
        int roundRectRadius = dpToPx(context, effectRadius);
        // The bottom-right and bottom-left pairs carry the radius; the top pairs are 0.
        return createRoundRectDrawable(new float[]{
                0, 0, 0,
                0, roundRectRadius, roundRectRadius, roundRectRadius, roundRectRadius}, color);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 3.0 gives 12.0 + 0.5, and the cast gives
        // 12.
        return (int) (dp * scale + 0.5f);
    }

    public static class Builder {

        /**
         * Passed by reference to the dialog, so later setter calls change what the dialog reads,
         * including the original count used in submit.
         */
        private final Params params;

        public Builder(Context context) {
            this.params = new Params();
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // A null title throws NullPointerException through toString().
            params.title = title.toString();
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        /**
         * 0, the default, means the input starts empty. An original count of 0 is still posted as
         * the second event value.
         */
        public Builder setCount(int count) {
            this.params.count = count;
            return this;
        }

        public WanshancunjuDialog build() {
            final WanshancunjuDialog dialog = new WanshancunjuDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    private static class Params {
        //上下文
        public Context context;
        //标题
        public String title;
        /**
         * True by default, so the dialog can be cancelled unless setCancelable(false) is called on
         * the Builder.
         */
        public boolean cancelable = true;
        //原来的次数
        public int count;
    }
}
