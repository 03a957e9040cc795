/*
 * Shows or hides NotificationActivity's adContainer as the Facebook native ad fails or loads.
 */
package kk.filelocker.commonui;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/** The suggestion screen's native ad: its place shows only while an ad is loaded. */
class NotificationAdListener implements AdListener {

    private final NotificationActivity activity;
    private final NativeAd nativeAd;

    NotificationAdListener(NotificationActivity activity, NativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Any error hides the container, whichever ad reports it.
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The check compares references, so a load event from any other ad object leaves the
        // container as it is.
        if (ad == nativeAd) activity.adContainer.setVisibility(View.VISIBLE);
    }
}
