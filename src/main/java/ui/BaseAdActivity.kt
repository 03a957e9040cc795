package ui

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import valtavio.commonutils.StorageUtils

/** A screen with a banner ad below its content; the container hides while no ad has loaded. */
open class BaseAdActivity : u2.BaseActivity() {
    private var adView: AdView? = null
    private var adContainer: ViewGroup? = null

    fun loadBannerAd(container: ViewGroup) {
        adContainer = container
        val view = AdView(this, null)
        adView = view
        container.addView(view)
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                container.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                container.visibility = View.GONE
            }
        })
        view.loadAd(AdRequest.Builder().build())
    }

    /** Loads the banner again when reload is set (the last load found no ad). */
    fun resumeAds(reload: Boolean) {
        if (reload) adView?.loadAd(AdRequest.Builder().build())
    }

    /** The storage root that holds the locked file of this id. */
    fun getRootPath(fileId: String): String = StorageUtils.findStorageRootByName(fileId)
}
