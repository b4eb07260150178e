/*
 * Shows a centered dialog that asks for a whole-number count and, when the done button is tapped,
 * posts the entered count together with the starting count on the default EventBus. A Builder
 * collects the title, the cancelable flag and the starting count into a Params object and hands it
 * to the dialog before it is shown. onCreate then sizes the window and binds the views from those
 * params. Submitting does not dismiss the dialog.
 */
package cn.rentetix.client.main.dialog;

import android.app.Dialog;
import android.content.Context;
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

import cn.rentetix.client.R;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.DaixiewenshuEvent;

/**
 * Instances come from Builder.create, because the constructor is protected and onCreate reads
 * params; showing a dialog whose params were never set fails with a NullPointerException in
 * setWindowLayout.
 */
public class DraftCountDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared with the Builder that created the dialog, and read during onCreate, not when the
     * dialog is created.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;

    private InputEditTextView inputView;

    private View bottomContainer;


    /**
     * R.style.dialog is the window theme; size and gravity are overridden later in
     * setWindowLayout.
     */
    protected DraftCountDialog(Context context) {
        super(context, R.style.dialog);
    }

    private void setParams(Params params) {
        this.params = params;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_daixiewenshu);
        setWindowLayout();
        initViews();
    }

    /**
     * The local params here is the window's layout attributes and shadows the field, so the Params
     * object is reached through this.params.
     */
    public void setWindowLayout(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0,0,0,0);
        // The dialog takes 80% of the screen width, so a 1080 px wide screen gives a width of 864
        // px.
        params.width =(int)(0.8 * getScreenWidth(getContext()));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Order matters: setCanceledOnTouchOutside(true) also turns cancelling on, so the
        // cancelable flag is applied afterwards to have the last word; false also stops outside
        // touches from closing the dialog.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(this.params.cancelable);
    }

    private int getScreenWidth(Context ctx){
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        doneView = (TextView)findViewById(R.id.tv_done);

        titleView.setText(params.title);
        // Only the top corners are rounded (4 dp, white); the bottom container gets the mirrored
        // shape below.
        titleView.setBackgroundDrawable(createTopRoundedDrawable(getContext(), 4, 0xFFFFFFFF));

        doneView.setOnClickListener(this);


        bottomContainer = findViewById(R.id.rl_bottom_container);

        bottomContainer.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, 0xFFFFFFFF));

        inputView = (InputEditTextView)findViewById(R.id.input);
        // Asks for a numeric keyboard; the text is still checked again in submit.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A starting count of 0 counts as no earlier value, so the field is left empty instead of
        // showing "0".
        if(params.count != 0) {
            inputView.getEditText().setText(String.valueOf(params.count));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_done:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String content = inputView.getContent();

        // Empty input shows a prompt and posts nothing.
        if(TextUtils.isEmpty(content)) {
            ToastUtils.show(getContext(), "请输入次数");
            return;
        }
        Integer count;
        // Integer.valueOf rejects anything that is not a plain int, including values past the int
        // range such as "3000000000"; those cases show an error toast and post nothing.
        try {
            count = Integer.valueOf(content);
        } catch (NumberFormatException e) {
            ToastUtils.show(getContext(), "请输入正确的次数");
            return;
        }
        // The event carries the new count first and the starting count (0 if none was set) second;
        // the dialog stays on screen.
        org.greenrobot.eventbus.EventBus.getDefault().post(new DaixiewenshuEvent(count, params.count));
    }



    public static class Builder {

        private final Params params;

        /**
         * The Params object is created once per Builder, and create passes the same instance on.
         */
        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * title must not be null, because toString is called on it straight away.
         */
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
         * The dialog shares this builder's Params, so setters called after create still change
         * what onCreate reads, as long as the dialog has not been shown yet.
         */
        public DraftCountDialog create() {
            DraftCountDialog dialog = new DraftCountDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    /**
     * Defaults: a null title, a count of 0 meaning no starting value, and cancelable set to true.
     */
    private static class Params {
        public Context context;
        public String  title;
        public int count;
        public boolean cancelable = true;
    }


    private Drawable createRoundRectDrawable(float[] radius, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private Drawable createTopRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so the first four values round only the top corners.
        float[] radius = {px, px, px, px, 0, 0, 0, 0};
        return createRoundRectDrawable(radius, color);
    }

    private Drawable createBottomRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        float[] radius = {0, 0, 0, 0, px, px, px, px};
        return createRoundRectDrawable(radius, color);
    }

    /**
     * Converts dp to pixels with round-half-up, e.g. 4 dp at density 2.0 gives 8.5, which becomes
     * 8 px, and at density 1.5 gives 6.5, which becomes 6 px.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
