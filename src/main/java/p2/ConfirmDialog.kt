package p2

import android.app.Activity
import android.app.AlertDialog
import inno.filelocker.R

/** A dialog with an icon, a title and a message; its button runs onConfirm. Shown at once. */
class ConfirmDialog(activity: Activity, iconRes: Int, okText: String, title: String, message: String, onConfirm: () -> Unit) {
    init {
        AlertDialog.Builder(activity)
            .setIcon(iconRes)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
