/*
 * Base for the app's activities. On creation it uses ImmersionBar to set a transparent status bar
 * with white colour and dark icons, resize the window for the soft keyboard, and forward keyboard
 * changes to the onKeyboardShown and onKeyboardHidden hooks. It also owns a single progress
 * dialog, which is built on first use and torn down, together with ImmersionBar, in onDestroy.
 */
package cn.rentetix.client.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.rentetix.client.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OnKeyboardListener;

public class BaseActivity extends AppCompatActivity {
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .setOnKeyboardListener(new OnKeyboardListener() {
                    @Override
                    public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                        if (isPopup) {
                            onKeyboardShown();
                        } else {
                            onKeyboardHidden();
                        }
                    }
                })
                .init();
    }

    /**
     * Empty hook for subclasses, called when ImmersionBar reports that the keyboard has popped up.
     */
    public void onKeyboardShown() {

    }

    public void onKeyboardHidden() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // The dialog is dismissed before the reference is dropped, so a visible dialog does not
        // outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showMessageDialog(String title, String content) {
        // One dialog is reused: the first call builds it with an indeterminate spinner, and later
        // calls only change its title and content.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this).
                    progress(true, 0).build();
        }
        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setContent(content);
            progressDialog.show();
        }
    }

    public void dismissMessageDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
