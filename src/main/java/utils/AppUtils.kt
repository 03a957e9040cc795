/*
 * Gives the default SharedPreferences, starts a screen by class with a plain intent, and shows a
 * short toast from a string resource.
 */
package utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.widget.Toast

object AppUtils {
    fun getPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun launchActivity(context: Context, target: Class<*>) {
        context.startActivity(Intent(context, target))
    }

    fun showToast(context: Context, messageRes: Int) {
        // The resource id goes straight to Toast, which resolves it.
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }
}
