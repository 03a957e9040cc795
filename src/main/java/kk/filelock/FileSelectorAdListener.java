package kk.filelock;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/** Shows the selector's banner once an ad has loaded, and hides it when none did. */
class FileSelectorAdListener extends AdListener {

    private final FileSelectorActivity activity;

    FileSelectorAdListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adView.setVisibility(View.GONE);
    }
}
