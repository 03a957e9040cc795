package v2

import android.preference.PreferenceManager
import kk.filelock.MyApplication

/** Whether the app or lock-screen theme changed since the pattern login last looked (Theme sets it). */
object ThemeState {
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())

    fun isThemeChanged(): Boolean = prefs().getBoolean("theme_changed", false)

    fun setThemeChanged(changed: Boolean) {
        prefs().edit().putBoolean("theme_changed", changed).apply()
    }
}
