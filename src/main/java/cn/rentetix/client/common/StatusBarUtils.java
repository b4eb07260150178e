/*
 * Makes an activity's status bar transparent and lets the layout extend beneath it, only on API 21
 * and later.
 */
package cn.rentetix.client.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar helpers for screens without ImmersionBar.
 */
public class StatusBarUtils {

    /** Lays the content out under a transparent status bar. */
    public static void setTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor takes effect only while this flag is set, and both exist from API
            // 21, which is why the version check is there.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // This replaces any system UI flags set earlier on the decor view rather than adding
            // to them.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
