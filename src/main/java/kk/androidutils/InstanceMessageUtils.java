/*
 * Each method builds and shows its message in one call and keeps no reference to it, so a caller
 * cannot dismiss it later. Only the two-button dialog reports back, through OkClickListener.
 */
package kk.androidutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/** Messages shown at once: a dialog with one or two buttons, or a toast. */
public class InstanceMessageUtils {

    public interface OkClickListener {
        void onClick();
    }

    public static void showMessage(Activity activity, String title, String message, String okText) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(okText, null).show();
    }

    public static void showMessage(Activity activity, String title, String message, String okText, String cancelText,
                                   final OkClickListener listener) {
        // The listener runs only for the positive button; cancel, back or a tap outside just close
        // the dialog, and a null listener throws once OK is tapped.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> listener.onClick())
                .setNegativeButton(cancelText, null)
                .show();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
