/*
 * Reads and writes device-level values in the "device" SharedPreferences file, apart from the
 * "user_session" file that UserSession clears at logout. Every getter reads through to the
 * preferences and gives "" when nothing was saved.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps about this device: its id and the accounts used on it.
 */
public class DeviceUtils {

    private static final String PREFS = "device";

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so a caller passing an activity never ties the
        // preferences to that activity.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory copy at once, so a
        // read right after a save sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString("deviceId", "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        put(context, "deviceId", deviceId);
    }

    /** The account that logged in last, for the automatic login. */
    public static String getSavedAccount(Context context) {
        return prefs(context).getString("account", "");
    }

    public static void saveAccount(Context context, String account) {
        put(context, "account", account);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        prefs(context).edit().putBoolean("firstLaunch", firstLaunch).apply();
    }

    /** The account the login screen fills in. */
    public static String getLastLoginAccount(Context context) {
        return prefs(context).getString("lastLoginAccount", "");
    }

    public static void setLastLoginAccount(Context context, String account) {
        put(context, "lastLoginAccount", account);
    }
}
