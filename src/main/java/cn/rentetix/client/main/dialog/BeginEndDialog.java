/*
 * Shows a centred dialog with a title, a numeric field and a start-or-end button, and posts a
 * FazhiSetEvent on the EventBus when that button is pressed. Builder collects the title and a type
 * into one Params object and hands it to the dialog before it is shown. onCreate then inflates the
 * layout, sizes the window and binds the views, and all of these read those params. Type 0 shows
 * the start button with the count field, and type 1 shows the end button with the field hidden.
 * submit turns the type and the entered text into the event's count and mode values.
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
import cn.rentetix.client.event.FazhiSetEvent;

public class BeginEndDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be set before show(), because initViews and submit read its fields directly.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;

    private View bottomView;
    private View contentView;

    private InputEditTextView inputView;

    private TextView beginEndView;

    private void setParams(Params params) {
        this.params = params;
    }

    protected BeginEndDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * setContentView must run first so that findViewById in initViews finds the layout's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_fazhi);
        configureWindow();
        initViews();
    }

    /**
     * Clearing the decor padding lets the content fill the window. The width is 80% of the
     * display, so a 1080 px wide display gives 864 px.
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
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);
        contentView = findViewById(R.id.ll_content);
        titleView.setText(params.title);
        // Only the title's top corners are rounded and the lower areas get rounded bottom corners,
        // so the stacked parts look like one white card with 4 dp corners.
        titleView.setBackgroundDrawable(createTopRoundedDrawable(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        beginEndView = (TextView) findViewById(R.id.text_view_begin_or_end);

        bottomView = findViewById(R.id.rl_bottom_container);
        bottomView.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, Color.WHITE));
        contentView.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, Color.WHITE));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This button, not tv_done, is the one that triggers submit; tv_done closes the dialog.
        findViewById(R.id.view_begin_or_end).setOnClickListener(this);

        // Any type other than 0 or 1 keeps the layout's default button background and text, and
        // leaves the field visible.
        switch (params.type) {
            case 0://开始
                findViewById(R.id.view_begin_or_end).setBackgroundResource(R.drawable.shape_fazhi_btn_begin);
                beginEndView.setText("开始");
                break;
            case 1://结束
                findViewById(R.id.view_begin_or_end).setBackgroundResource(R.drawable.shape_fazhi_btn_end);
                beginEndView.setText("结束");
                // Ending needs no count, and submit never reads the field for type 1.
                inputView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_begin_or_end:
                submit();
                break;
            case R.id.tv_done:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * An empty field is rejected only for type 0. The other types post without looking at the
     * text.
     */
    private void submit() {
        String text = inputView.getContent();
        if (TextUtils.isEmpty(text) && params.type == 0) {
            ToastUtils.show(getContext(), "请输入人数");
        } else {
            // count stays -1 unless type 0 parses a number. beginOrEnd becomes 1 for type 0, stays
            // 2 for types 1 and 2, and becomes 0 for any other type. Type 1 therefore posts
            // FazhiSetEvent(-1, 2), and type 0 with "12" posts (12, 1).
            int count = -1;
            int beginOrEnd = 2;
            switch (params.type) {
                case 0://开始
                    beginOrEnd = 1;
                    try {
                        // The field takes only digits, but a value beyond the int range, such as
                        // 3000000000, still throws. It then shows a toast, and nothing is posted.
                        count = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        ToastUtils.show(getContext(), "请输入正确的人数");
                        return;
                    }
                    break;
                case 1://结束
                case 2:
                    break;
                default:
                    beginOrEnd = 0;
                    break;
            }

            // submit does not dismiss the dialog, so it stays open after posting.
            EventBus.getDefault().post(new FazhiSetEvent(count, beginOrEnd));
        }
    }

    /**
     * build() hands the builder's own Params object to the dialog. Setters called after build()
     * but before show() therefore still change what the dialog shows.
     */
    public static class Builder {

        private final Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title.toString();
            return this;
        }

        public Builder setType(int type) {
            params.type = type;
            return this;
        }

        public BeginEndDialog build() {
            BeginEndDialog dialog = new BeginEndDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }

    /**
     * RoundRectShape takes eight radii, one x/y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left. With no inner rectangle, the shape is filled solid with color.
     */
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
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 4 dp at density 2.625
     * gives 10.5 + 0.5 = 11.0, which is 11 px.
     */
    private int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * type defaults to 0, so a dialog built without setType opens in start mode.
     */
    private static class Params {

        public Context context;
        public String title;
        public int type;
    }
}
