/*
 * Builds and shows support-library AlertDialogs with one or two buttons in a single call. The
 * dialog is shown at once and not returned, so callers cannot dismiss it themselves. The context
 * has to be an activity, since a dialog needs its window.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Alert dialogs.
 */
public class DialogUtils {

    /** One button; the listener may be null. */
    public static void showDialog(Context context, String title, String message, String buttonText,
                                  DialogInterface.OnClickListener listener) {
        // A button click dismisses the dialog whether or not a listener is set, so a null listener
        // just closes it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).show();
    }

    /** One button; the listener may be null. */
    public static void showTipDialog(Context context, String title, String message, String buttonText,
                                     DialogInterface.OnClickListener listener) {
        // Shows the very same dialog as showDialog.
        showDialog(context, title, message, buttonText, listener);
    }

    /** A yes and a no button. */
    public static void showConfirm(Context context, String title, String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Either button closes the dialog; a null listener for one of them makes it a plain close
        // button.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative).show();
    }
}
