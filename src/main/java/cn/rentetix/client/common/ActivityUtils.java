/*
 * Plays the platform's slide and fade animations through overridePendingTransition: on opening the
 * new screen slides in from the left while the old fades out, and on closing the screen below
 * fades in while the leaving one slides out to the right. The after and close variants play the
 * same transitions.
 */
package cn.rentetix.client.common;

import android.app.Activity;

/**
 * The transitions played when a screen opens another or closes.
 */
public class ActivityUtils {

    /**
     * Takes effect only when called right after startActivity or finish.
     */
    public static void onStartActivity(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void afterStartActivity(Activity activity) {
        onStartActivity(activity);
    }

    public static void onFinishActivity(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void afterFinish(Activity activity) {
        onFinishActivity(activity);
    }

    public static void closeActivity(Activity activity) {
        onFinishActivity(activity);
    }
}
