package kk.settings

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import valtavio.commonutils.Theme

/** The app theme of the newer pattern screens: valtavio's Theme. */
object ThemeSettings {
    fun applyTheme(activity: Activity) {
        Theme.applyTheme(activity, PreferenceManager.getDefaultSharedPreferences(activity))
    }

    fun getPrimaryColor(context: Context): Int = Theme.getThemeColor(context)
}
