/*
 * Shows short toasts and OK/cancel confirm dialogs, and hands out the app's default
 * SharedPreferences.
 */
package util

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.widget.Toast
import inno.filelocker.R

object AppUtils {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The same default store that the v2 Prefs helper reads, so values written here are seen
     * there.
     */
    fun getPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun showConfirmDialog(context: Context, title: String, message: String, okText: String, onConfirm: () -> Unit) {
        // Cancel only dismisses; onConfirm runs just on the button labelled okText.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
