/*
 * Shows the adView in the given activity's layout when an ad loads and removes it on failure, so
 * no empty space is left while no ad is showing. The layout must contain R.id.adView, or
 * findViewById returns null and these calls throw.
 */
package kk.filelocker.activities;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import inno.filelocker.R;

/** A screen's banner: it shows only once an ad has loaded. */
class AdLoadListener extends AdListener {

    private final Activity activity;

    AdLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }
}
