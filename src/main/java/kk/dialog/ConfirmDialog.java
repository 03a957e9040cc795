package kk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import inno.filelocker.R;

/** Asks for the camera, which the break-in alert's photos need; going on runs the listener. */
public class ConfirmDialog {

    private final AlertDialog dialog;

    public ConfirmDialog(Activity activity, final ConfirmListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_needed)
                .setMessage(R.string.camera_permission_explanation)
                .setPositiveButton(R.string.continue_txt, (d, which) -> listener.onConfirm())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
