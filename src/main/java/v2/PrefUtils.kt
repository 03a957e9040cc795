package v2

import android.content.Context
import android.preference.PreferenceManager

/** The recovery-mail request time and address, in the stores the PIN login keeps them. */
object PrefUtils {
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /** When the PIN was last mailed (last_mail_sent, milliseconds as text); 0 when never. */
    fun getLastRequestTime(context: Context): Long = prefs(context).getString("last_mail_sent", "")?.toLongOrNull() ?: 0L

    fun setLastRequestTime(context: Context, time: Long) {
        prefs(context).edit().putString("last_mail_sent", time.toString()).apply()
    }

    fun getUserEmail(context: Context): String = RecoveryMailStore.getRecoveryEmail(context)
}
