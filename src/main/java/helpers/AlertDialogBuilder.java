package helpers;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import p2.ConfirmDialog;

/** p2.ConfirmDialog for the Java screens: icon, title and message; its button runs the callback. */
public class AlertDialogBuilder {

    public AlertDialogBuilder(Activity activity, int iconRes, String okText, String title, String message, final Function0<Unit> onOk) {
        new ConfirmDialog(activity, iconRes, okText, title, message, onOk);
    }
}
