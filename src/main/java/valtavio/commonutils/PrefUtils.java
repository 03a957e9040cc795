package valtavio.commonutils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The app's ads (AdMob: a stand-in that loads none) and the flag that a full-screen ad is on show,
 * so that the screen under it does not lock when it pauses.
 */
public class PrefUtils {

    public interface AdCallback {
        void onAdShown(View view);
    }

    private static final String AD_SHOWING = "ad_showing";
    private static InterstitialAd interstitialAd;

    public static void saveFlag(SharedPreferences preferences, boolean showing) {
        preferences.edit().putBoolean(AD_SHOWING, showing).commit();
    }

    public static boolean getFlag(SharedPreferences preferences, boolean defaultValue) {
        return preferences.getBoolean(AD_SHOWING, defaultValue);
    }

    /** Loads the full-screen ad shown on leaving the app. */
    public static void initAds(Activity activity) {
        MobileAds.initialize(activity);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static boolean shouldShowExitAd() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public static void showExitAd(SharedPreferences preferences, boolean showing) {
        saveFlag(preferences, showing);
        interstitialAd.show();
    }

    /** Loads a banner; its view stays hidden until an ad arrives. */
    public static void loadAd(final AdView adView, Activity activity) {
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Puts a banner of this height in the container; the callback hears when one shows. */
    public static void setupAdContainer(Activity activity, RelativeLayout container, int height, final AdCallback callback) {
        final AdView adView = new AdView(activity, null);
        container.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdShown(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Sizes the ad container to this width and puts a banner in it. */
    public static void setAdContainerWidth(Activity activity, RelativeLayout container, int width) {
        container.getLayoutParams().width = width;
        AdView adView = new AdView(activity, null);
        container.addView(adView);
        loadAd(adView, activity);
    }
}
