/*
 * Shows a centered dialog, 80% of the screen wide, with a name field prefilled with the current
 * name. Pressing done posts a ModifyNameEvent with the old and new names through the default
 * EventBus. The Builder collects the title and name into a private Params holder and attaches it
 * before the dialog is shown. onCreate sizes the window and binds the views from it. No
 * setCancelable call is made, and nothing here dismisses the dialog.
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
import cn.rentetix.client.event.ModifyNameEvent;

/**
 * 修改姓名dialog
 */

public class ModifyNameDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be attached through Builder.build() before onCreate, because initViews and submit both
     * read it.
     */
    private Params params;

    private TextView titleView;
    private View bottomView;
    private TextView doneView;
    private InputEditTextView inputView;

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Protected, so outside this package and subclasses only Builder.build() creates it, and
     * build() then attaches Params.
     */
    protected ModifyNameDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_modifyname);
        initWindow();
        initViews();
    }

    public void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width in pixels, truncated: a 720 px screen gives 576 px.
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Cancelable keeps the Dialog default of true, and this call would switch it on in any
        // case.
        setCanceledOnTouchOutside(true);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        titleView.setText(params.title);
        // The top corners get a 4 dp radius so they match the bottom container's rounded bottom
        // corners.
        titleView.setBackgroundDrawable(createTopRoundDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundDrawable(getContext(), 4, Color.WHITE));

        inputView = (InputEditTextView) findViewById(R.id.input);
        // Prefills the current name, which submit later compares against. If setName was never
        // called, params.name is null.
        inputView.getEditText().setText(params.name);
    }

    @Override
    public void onClick(View v) {
        // Only tv_done is registered with this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_done:
                submit();
                break;
        }
    }

    /**
     * Empty text shows a toast, text equal to the original name does nothing, and any other text
     * posts ModifyNameEvent with the old name first. The dialog stays open in every case.
     */
    private void submit() {
        String name = inputView.getContent();
        // If params.name is null, equals is false for any non-empty text, so the event is posted
        // with a null old name.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), "请输入新的姓名");
        } else if (!name.equals(params.name)) {
            //通知监听者
            EventBus.getDefault().post(new ModifyNameEvent(params.name, name));
        }
    }

    /**
     * outerRadii gives an x/y pair per corner, clockwise from top-left. With null inner arguments
     * the shape is solid, and it is filled with one color.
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
        // Radii on the top-left and top-right pairs only.
        return createRoundRectDrawable(new float[]{
                roundRectRadius, roundRectRadius, roundRectRadius,
                roundRectRadius, 0, 0, 0, 0}, color);
    }

    private Drawable createBottomRoundDrawable(Context context, int effectRadius, int color) {
        int roundRectRadius = dpToPx(context, effectRadius);
        // Radii on the bottom-right and bottom-left pairs only.
        return createRoundRectDrawable(new float[]{
                0, 0, 0,
                0, roundRectRadius, roundRectRadius, roundRectRadius, roundRectRadius}, color);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 1.5 is 6.0, plus 0.5 is 6.5, and the cast
        // gives 6.
        return (int) (dp * scale + 0.5f);
    }

    public static class Builder {

        /**
         * Shared with the dialog by reference, so later setter calls change what the dialog reads.
         */
        private final Params params;

        public Builder(Context context) {
            this.params = new Params();
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // Throws NullPointerException for a null title.
            params.title = title.toString();
            return this;
        }

        /**
         * This value drives both the prefilled text and the unchanged-name check in submit.
         */
        public Builder setName(String name) {
            params.name = name;
            return this;
        }

        public ModifyNameDialog build() {
            final ModifyNameDialog dialog = new ModifyNameDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }

    private static class Params {
        //上下文
        public Context context;
        //标题
        public String title;
        //原来的姓名
        public String name;
    }
}
