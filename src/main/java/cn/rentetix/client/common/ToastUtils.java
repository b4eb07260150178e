/*
 * Shows short toasts; show does the work and showToast is an alias of it.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        // The application context keeps the toast from holding on to an activity after that
        // activity closes.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
