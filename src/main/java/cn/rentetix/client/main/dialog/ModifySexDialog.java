/*
 * Shows a centered dialog, 80% of the screen wide, with male and female radio buttons preset from
 * an int code. Pressing done posts a ModifySexEvent with the old and new codes as strings through
 * the default EventBus. The Builder stores the title and code in a private Params holder that the
 * dialog reads in onCreate and again in submit. Submitting the original choice posts nothing. The
 * dialog is never dismissed by this code.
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
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.rentetix.client.R;
import cn.rentetix.client.event.ModifySexEvent;

/**
 * 编辑性别dialog
 */
public class ModifySexDialog extends Dialog implements View.OnClickListener {

    /**
     * Attached by Builder.build(); initViews and submit need it, so it must be set before the
     * first show.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;
    private View bottomView;
    private AppCompatRadioButton femaleButton;
    private AppCompatRadioButton maleButton;

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Protected; Builder.build() is the creator here and sets Params right after construction.
     */
    protected ModifySexDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_modifysex);
        initWindow();
        initViews();
    }

    public void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width in pixels, truncated: 1080 px gives 864 px.
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // No setCancelable call follows, so the dialog stays cancelable by back key and by
        // touching outside.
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
        // Rounded top corners (4 dp) pair with the bottom container's rounded bottom corners.
        titleView.setBackgroundDrawable(createTopRoundDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundDrawable(getContext(), 4, Color.WHITE));

        // Both checked states are set explicitly below, so the preset does not depend on the
        // layout's defaults.
        maleButton = (AppCompatRadioButton) findViewById(R.id.rb_man);
        femaleButton = (AppCompatRadioButton) findViewById(R.id.rb_woman);

        //0男 1女
        if (params.sex == 0) {
            // Only code 0 checks male. Any other code, e.g. 2, goes to the else branch and checks
            // female.
            maleButton.setChecked(true);
            femaleButton.setChecked(false);
        } else {
            maleButton.setChecked(false);
            femaleButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The only view given this listener is doneView; other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_done:
                submit();
                break;
        }
    }

    /**
     * Returns early only when the checked button matches code 0 or 1. An original code of 2 with
     * female checked matches neither test, so an event ("2", "1") is posted.
     */
    private void submit() {
        if ((params.sex == 0 && maleButton.isChecked()) || (params.sex == 1 && femaleButton.isChecked())) {
            //选中的跟当前状态一致
            return;
        }

        //通知监听者
        int sex = maleButton.isChecked() ? 0 : 1;
        // Old code first, both as strings: an original 0 with female checked posts ("0", "1"). The
        // new code is 1 whenever male is unchecked, even if neither button is checked.
        EventBus.getDefault().post(new ModifySexEvent(String.valueOf(params.sex), String.valueOf(sex)));
    }

    /**
     * Eight radii as x/y pairs per corner, clockwise from top-left. The null inner arguments give
     * a solid shape filled with one color.
     */
    private Drawable createRoundRectDrawable(float[] outerRadii, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Rounds the top-left and top-right corners; both bottom pairs are 0.
     */
    private Drawable createTopRoundDrawable(Context context, int effectRadius, int color) {
        int roundRectRadius = dpToPx(context, effectRadius);
        return createRoundRectDrawable(new float[]{
                roundRectRadius, roundRectRadius, roundRectRadius,
                roundRectRadius, 0, 0, 0, 0}, color);
    }

    /**
     * Rounds the bottom-right and bottom-left corners; both top pairs are 0.
     */
    private Drawable createBottomRoundDrawable(Context context, int effectRadius, int color) {
        int roundRectRadius = dpToPx(context, effectRadius);
        return createRoundRectDrawable(new float[]{
                0, 0, 0,
                0, roundRectRadius, roundRectRadius, roundRectRadius, roundRectRadius}, color);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5 = 11.
        return (int) (dp * scale + 0.5f);
    }

    public static class Builder {

        /**
         * The dialog gets this same object, not a copy, so setSex after build() changes what
         * submit compares against.
         */
        private final Params params;

        public Builder(Context context) {
            this.params = new Params();
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // A null title throws NullPointerException here.
            params.title = title.toString();
            return this;
        }

        /**
         * Only 0 is read as male; any other value presets female.
         */
        public Builder setSex(int sex) {
            params.sex = sex;
            return this;
        }

        public ModifySexDialog build() {
            final ModifySexDialog dialog = new ModifySexDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }

    private static class Params {
        //上下文
        public Context context;
        //标题
        public String title;
        //性别
        public int sex;
    }

}
