package n2

import android.app.Activity
import android.content.Context
import kk.androidutils.StoreUtils

/** Whether the app shows ads, set at start, and the store page it sends a rating to. */
object AdPrefs {
    private var adsEnabled = false

    fun initialize(context: Context, enabled: Boolean) {
        adsEnabled = enabled
    }

    fun isEnabled(): Boolean = adsEnabled

    /** Opens the store page of the package, where the user rates it. */
    fun openStorePage(activity: Activity, packageId: String) {
        StoreUtils.openOtherApp(activity, packageId)
    }
}
