package v2

import android.content.Context
import android.preference.PreferenceManager

/** The recovery mail, in the store the PIN login keeps it (recovery_mail). */
object RecoveryMailStore {
    @JvmStatic
    fun getRecoveryEmail(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString("recovery_mail", "") ?: ""

    @JvmStatic
    fun setRecoveryEmail(context: Context, email: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recovery_mail", email).apply()
    }
}
