/*
 * Base for dialogs that slide up from the bottom of the screen: a subclass supplies a layout id
 * and fills in the inflated view. onCreate inflates the layout into contentView, pins the window
 * to the bottom at full screen width and the content's measured height, and only then calls
 * initContent.
 */
package cn.rentetix.client.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.rentetix.client.R;

/**
 * 从底部弹出Dialog的封装
 */

public abstract class BottomDialog extends Dialog {

    protected View contentView;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must come first, because init measures contentView and initContent receives
        // it.
        setContentView(inflateContentView());
        init();
        initContent(contentView);
    }

    public View inflateContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        return contentView;
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_anim); //设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = getContext().getResources().getDisplayMetrics().widthPixels;
        // A spec of 0 is UNSPECIFIED with no size limit, so the window height becomes the
        // content's natural height.
        contentView.measure(0 , 0);  //必须调用一次measure方法，contentView才会获得高度
        wl.height = contentView.getMeasuredHeight();
        window.setAttributes(wl); // 设置生效
    }

    public abstract int getLayoutResId();

    public abstract void initContent(View contentView);
}
