package kk.settings

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import inno.filelocker.R
import valtavio.commonutils.Theme

/** The app theme and lock-screen backgrounds of the pattern login, over valtavio's Theme. */
object ThemeManager {
    /** As Theme.LockScreenThemeType, whose ordinals the lock_screen_theme_type pref holds. */
    enum class ThemeType { PRE_DEFINED, USER_DEFINED }

    /** The built-in lock-screen backgrounds of the theme screen. */
    private val backgrounds = intArrayOf(
        R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_4, R.drawable.img_5, R.drawable.img_6,
        R.drawable.img_7, R.drawable.img_8, R.drawable.img_9, R.drawable.img_10, R.drawable.img_11
    )

    fun applyTheme(activity: Activity) {
        Theme.applyTheme(activity, PreferenceManager.getDefaultSharedPreferences(activity))
    }

    /** The colour of the saved theme, as a resource for the screen's background. */
    fun getBackgroundRes(context: Context): Int = Theme.getTopbarColor(PreferenceManager.getDefaultSharedPreferences(context))

    fun isValidBackground(resId: Int): Boolean = resId in backgrounds
}
