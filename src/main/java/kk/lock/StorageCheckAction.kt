/*
 * Opens the main screen only when all-files storage access is granted, otherwise aborts the login.
 */
package kk.lock

import android.os.Environment

class StorageCheckAction(private val activity: LoginActivity) : () -> Unit {
    override fun invoke() { onStorageCheck() }

    private fun onStorageCheck() {
        if (Environment.isExternalStorageManager()) activity.invokeOpenMainScreen() else activity.invokeAbortLogin()
    }
}
