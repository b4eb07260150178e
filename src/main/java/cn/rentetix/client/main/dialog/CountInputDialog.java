/*
 * Shows a centred dialog that asks for a whole number, and posts a FafangziliaoEvent when tv_done
 * is tapped. The event carries the entered number and the preset count. Builder fills one Params
 * object with a title, a preset count and a cancelable flag, and passes it to the dialog. onCreate
 * then inflates the layout, configures the window from those params and binds the views. A
 * non-zero preset is written into the field so the user edits the earlier value. Empty or
 * unparsable input only shows a toast and posts nothing.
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
import cn.rentetix.client.event.FafangziliaoEvent;

public class CountInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be set before show(), since configureWindow reads cancelable from it during onCreate.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;

    private View bottomView;

    private InputEditTextView inputView;

    private void setParams(Params params) {
        this.params = params;
    }

    protected CountInputDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * The layout must be set before configureWindow and initViews run, because initViews looks up
     * its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_fafangziliao);
        configureWindow();
        initViews();
    }

    /**
     * The window is 80% of the display width, centred, with wrapped height. A touch outside
     * dismisses it, unless the Builder made it not cancelable.
     */
    public void configureWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (getScreenWidth(getContext()) * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // This must follow setCanceledOnTouchOutside(true), which turns cancelable back on. With
        // false here, neither the back key nor an outside touch closes the dialog.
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
        titleView.setBackgroundDrawable(createTopRoundedDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, Color.WHITE));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 0 doubles as "no preset", so a preset of 0 leaves the field empty rather than showing 0.
        if (params.count != 0) {
            inputView.getEditText().setText(String.valueOf(params.count));
        }
    }

    /**
     * Only tv_done is registered with this listener, and it submits rather than closing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * The event takes the parsed entry first and the preset second, so entry 5 with preset 3 posts
     * (5, 3). A dialog built without setCount sends 0 as the second value. The dialog is not
     * dismissed here.
     */
    private void submit() {
        String text = inputView.getContent();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getContext(), "请输入次数");
        } else {
            try {
                // Digit-only input can still exceed the int range, for example 3000000000. That
                // case throws, shows the second toast, and posts nothing.
                EventBus.getDefault().post(new FafangziliaoEvent(Integer.valueOf(text), params.count));
            } catch (NumberFormatException e) {
                ToastUtils.show(getContext(), "请输入正确的次数");
            }
        }
    }

    public static class Builder {

        private final Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title.toString();
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCount(int count) {
            params.count = count;
            return this;
        }

        /**
         * The dialog receives the builder's own Params object, not a copy.
         */
        public CountInputDialog build() {
            CountInputDialog dialog = new CountInputDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }

    private Drawable createRoundDrawable(float[] radii, int color) {
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable createTopRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        float[] rads = new float[]{px, px, px, px, 0f, 0f, 0f, 0f};
        return createRoundDrawable(rads, color);
    }

    private Drawable createBottomRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        float[] rads = new float[]{0f, 0f, 0f, 0f, px, px, px, px};
        return createRoundDrawable(rads, color);
    }

    /**
     * Adds 0.5 and truncates to round to the nearest pixel. For example, 4 dp at density 1.5 gives
     * 6.0 + 0.5 = 6.5, which is 6 px.
     */
    private int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    private static class Params {

        public Context context;
        public String title;
        /**
         * Defaults to cancelable, with count 0 meaning no preset value.
         */
        public boolean cancelable = true;
        public int count;
    }
}
