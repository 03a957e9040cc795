package z2

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kk.filelock.MyApplication
import p2.LoginUiHost
import valtavio.commonutils.PrefUtils

/** The app-open ad shown when the app returns to the front (AdMob: a stand-in that loads none). */
object AdUtils {
    fun setup() {
        MobileAds.initialize(MyApplication.getContext())
    }

    /** A banner of this width in the container; it stays hidden while no ad loads. */
    fun loadBanner(activity: Activity, container: ViewGroup, width: Int) {
        container.layoutParams.width = width
        val banner = AdView(activity, null)
        container.addView(banner)
        PrefUtils.loadAd(banner, activity)
    }

    class AppOpenAdManager {
        private var showingAd = false

        fun isShowingAd(): Boolean = showingAd

        /** No ad is ever loaded, so a login screen goes straight to its UI and biometric prompt. */
        fun showAdIfAvailable(activity: Activity) {
            if (activity is LoginUiHost) {
                activity.showLoginUI()
                activity.showBiometricDialog()
            }
        }
    }
}
