package z2

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import kk.filelock.MyApplication
import p2.LoginUiHost

/** The app-open ad shown when the app returns to the front (AdMob: a stand-in that loads none). */
object AdUtils {
    fun setup() {
        MobileAds.initialize(MyApplication.getContext())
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
