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
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).show();
    }
}
