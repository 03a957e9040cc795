package dialog

import android.app.Activity
import android.app.ProgressDialog

/** A progress dialog whose message follows the work. */
class LoadingDialog(private val activity: Activity) {
    @Suppress("DEPRECATION")
    private val dialog = ProgressDialog(activity).apply { setCancelable(false) }

    fun show() {
        dialog.show()
    }

    fun updateMessage(message: String) {
        dialog.setMessage(message)
    }

    /** Closes the dialog, then runs onClosed. */
    fun close(onClosed: () -> Unit) {
        if (dialog.isShowing) dialog.dismiss()
        onClosed()
    }
}
