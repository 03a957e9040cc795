/*
 * Each getter reads the default SharedPreferences afresh under a fixed key, so a key never written
 * gives its default; setFailCount is the only writer.
 */
package v2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** The settings of the pattern login, read from the app's default preferences. */
object Prefs {
    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun isStealthMode(context: Context): Boolean = prefs(context).getBoolean("stealth_mode", false)

    /**
     * -1 when unset; otherwise an ordinal of the lock-screen theme type.
     */
    fun getThemeType(context: Context): Int = prefs(context).getInt("lock_screen_theme_type", -1)

    fun getBackgroundPath(context: Context): String = prefs(context).getString("lock_screen_theme_path", "") ?: ""

    fun getBackgroundValue(context: Context): Int = prefs(context).getInt("lock_screen_theme_resource_id", -1)

    fun isBiometricEnabled(context: Context): Boolean = prefs(context).getBoolean("finger_lock", false)

    /**
     * Defaults to true, unlike the other switches, so intruder photos stay on until turned off.
     */
    fun isIntruderPhotoEnabled(context: Context): Boolean = prefs(context).getBoolean("intruder_selfie", true)

    fun getMaxAttempts(context: Context): Int = prefs(context).getInt("intruder_noof_times", 0)

    fun getFailCount(context: Context): Int = prefs(context).getInt("new_intruder_count", 0)

    /**
     * apply() saves in the background, but a read in this process right after already sees the new
     * count.
     */
    fun setFailCount(context: Context, count: Int) {
        prefs(context).edit().putInt("new_intruder_count", count).apply()
    }
}
