package t2

import android.app.Activity
import android.app.ProgressDialog

/** A progress dialog; dismissWith closes it, then runs what comes next. */
class LoadingDialog(activity: Activity) {
    @Suppress("DEPRECATION")
    private val dialog = ProgressDialog(activity).apply { setCancelable(false) }

    fun setMessage(message: String) {
        dialog.setMessage(message)
    }

    fun show() {
        dialog.show()
    }

    fun dismissWith(then: () -> Unit) {
        if (dialog.isShowing) dialog.dismiss()
        then()
    }
}
