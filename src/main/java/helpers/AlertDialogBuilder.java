package helpers;

import android.app.Activity;
import android.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import inno.filelocker.R;

/** Shows a dialog with an icon, a title and a message; its button runs the callback. */
public class AlertDialogBuilder {

    public AlertDialogBuilder(Activity activity, int iconRes, String okText, String title, String message, final Function0<Unit> onOk) {
        new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> onOk.invoke())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
