package kk.filelocker.activities;

import com.google.android.gms.ads.AdListener;

/** The home screen's full-screen ad, shown on leaving once it has loaded. */
class InterstitialListenerImpl extends AdListener {

    private final LockedContentsActivity activity;

    InterstitialListenerImpl(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.interstitialReady = true;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.interstitialReady = false;
    }
}
