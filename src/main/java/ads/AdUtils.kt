package ads

import android.app.Activity
import android.view.ViewGroup

/** Ads of the newer lock screens: z2.AdUtils's. */
object AdUtils {
    fun loadBanner(activity: Activity, container: ViewGroup, width: Int) = z2.AdUtils.loadBanner(activity, container, width)

    /** Shows a full-screen ad if one is loaded: with the ad stand-in, never (false). */
    fun showInterstitial(activity: Activity): Boolean = false
}
