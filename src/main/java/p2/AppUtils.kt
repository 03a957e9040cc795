/*
 * Answers ad, purchase, Android version and network questions for a screen, and shows short
 * toasts, OK/cancel dialogs and plain screen starts.
 */
package p2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import inno.filelocker.R
import n2.AdPrefs
import valtavio.commonutils.StorageUtils

/** Small helpers of the newer version's screens. */
object AppUtils {
    /**
     * The activity is not read; the answer is the switch AdPrefs got at start.
     */
    fun isAdEnabled(activity: AppCompatActivity): Boolean = AdPrefs.isEnabled()

    /** The ad-free purchase, as the billing helper records it (files/data3). */
    fun isAdFree(activity: AppCompatActivity): Boolean = StorageUtils.loadSavedString(activity) == "Success"

    /** Android 11 and later give file managers all-files access instead of the storage permissions. */
    fun needsAllFilesAccess(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * The opposite of needsAllFilesAccess: true only below API level 30.
     */
    fun isBelowAndroidR(context: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.R

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context, messageRes: Int) {
        // Resolves the string resource and goes through the text overload, so both overloads show
        // the same short toast.
        showToast(context, context.getString(messageRes))
    }

    fun showDialog(activity: Activity, title: String, message: String, onOk: () -> Unit) {
        // Cancel only closes the dialog; onOk runs just on the OK button.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.Ok) { _, _ -> onOk() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun isNetworkAvailable(context: Context): Boolean = StorageUtils.isNetworkAvailable(context)

    fun openActivity(activity: Activity, target: Class<*>) {
        // An explicit intent with no extras or flags; the calling activity is not finished.
        activity.startActivity(Intent(activity, target))
    }
}
