/*
 * Sets up process-wide state when the app process starts and shows the login screens' app-open ad
 * or login UI each time the app comes to the foreground. onCreate builds the Picasso loader, then
 * runs ad, font and logging setup on an IO coroutine without waiting for it. Activity start
 * callbacks record the current activity, and a process-level start observer uses that activity. If
 * it is a login screen, the observer either shows an app-open ad or shows the login UI and
 * biometric prompt.
 */
package kk.filelock

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n2.AdPrefs
import n2.DebugLog
import p2.AppUtils
import p2.LoginUiHost
import valtavio.commonutils.EmbeddedArtRequestHandler
import y2.ContextRequestHandler
import z2.TypefaceLoader
import z2.AdUtils

/**
 * Registered as its own activity lifecycle listener in onCreate; only the start callback does any
 * work.
 */
class MyApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned at the end of onCreate; onActivityStarted reads it, so no activity may start before
     * onCreate finishes.
     */
    private lateinit var appOpenAdManager: AdUtils.AppOpenAdManager
    /**
     * The last started activity, left unchanged while an app-open ad is showing so the foreground
     * observer still sees the screen underneath.
     */
    private var currentActivity: Activity? = null
    /**
     * Read and set on an IO thread inside the foreground observer, after MobileAds.initialize
     * returns.
     */
    private var adsInitialized = false  // Flag to ensure Ads are initialized only once
    /**
     * Held in a field for the process lifetime; it is added once to ProcessLifecycleOwner.
     */
    private lateinit var diff: DefaultLifecycleObserver

    companion object {
        /**
         * Assigned first thing in onCreate; reading appContext before that throws because the
         * property is lateinit.
         */
        lateinit var instance: MyApplication
        val appContext: Context
            get() = instance.applicationContext

        /** The Picasso that loads the app's own uris: app-icon:<package> and byte:<media file>. */
        @JvmField
        var picasso: Picasso? = null

        /**
         * Exposed as a static method so Java callers can reach the application context.
         */
        @JvmStatic
        fun getContext(): Context = appContext
    }

    override fun onActivityStarted(activity: Activity) {
        if (!appOpenAdManager.isShowingAd()) {
            currentActivity = activity
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so appContext works for the code that follows.
        instance = this
        // Screens load through picasso from their first onCreate, so it is built before they start.
        picasso = Picasso.Builder(applicationContext)
            .addRequestHandler(ContextRequestHandler(this@MyApplication))
            .addRequestHandler(EmbeddedArtRequestHandler())
            .addRequestHandler(ContextRequestHandler(this@MyApplication))
            .build()
        // The launch returns at once, so the picasso field is ready synchronously, but the global
        // Picasso singleton exists only after this IO block runs.
        MainScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                AdPrefs.initialize(this@MyApplication, true)
                TypefaceLoader.initialize(this@MyApplication)
                AdUtils.setup()
                DebugLog.setEnabled(false)
                Picasso.setSingletonInstance(picasso)

                DebugLog.log("Picasso Initiated")
            }
        }

        registerActivityLifecycleCallbacks(this)

        // ProcessLifecycleOwner dispatches onStart when the app moves to the foreground, not for
        // every activity start.
        diff = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                DebugLog.log("DefaultLifecycleObserver")
                currentActivity?.let { activity ->
                    val app = this@MyApplication
                    // Launched in the activity's own lifecycleScope, so the work is cancelled if
                    // that activity is destroyed.
                    if (activity is LoginUiHost) {
                        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                // Initialize Ads once
                                if (!app.adsInitialized) {
                                    DebugLog.log("MobileAds initialize started")
                                    MobileAds.initialize(app)
                                    app.adsInitialized = true
                                    DebugLog.log("MobileAds initialized")
                                }

                                // Only these two screens get the ad or login flow; other
                                // LoginUiHost screens only trigger the MobileAds setup.
                                if (activity is LoginActivity || activity is LoginPatternActivity) {
                                    if (AppUtils.isAdEnabled(activity as AppCompatActivity) && !AppUtils.isAdFree(activity as AppCompatActivity)) {
                                        // showing AppOpenAd
                                        withContext(Dispatchers.Main) {
                                            appOpenAdManager.showAdIfAvailable(activity)
                                        }
                                    } else {
                                        // not showing AppOpenAd
                                        withContext(Dispatchers.Main) {
                                            // Login UI is shown before the biometric dialog.
                                            activity.showLoginUI()
                                            activity.showBiometricDialog()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(diff)
        appOpenAdManager = AdUtils.AppOpenAdManager()

    }

    /**
     * The remaining callbacks are required by ActivityLifecycleCallbacks and do nothing.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
