/*
 * Answers whether the device has a connected active network. The check methods also show a short
 * toast through ToastUtils when it has none. The other names are plain aliases of these two.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks: the is... methods only check; the check... methods also show the message when
 * there is no network.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean checkNetwork(Context context, String message) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // The toast shows only on failure, so callers can use the result as a guard and return
        // early.
        ToastUtils.show(context, message);
        return false;
    }

    public static boolean checkNetworkWithToast(Context context, String message) {
        return checkNetwork(context, message);
    }
}
