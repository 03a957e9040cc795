/*
 * Passes the settings screen to StoreUtils.openMoreApps when the more-apps preference is tapped.
 */
package kk.filelocker.commonui;

import android.preference.Preference;

import kk.androidutils.StoreUtils;

/** "More apps": the maker's other apps in the store. */
class MorePrefClickListener implements Preference.OnPreferenceClickListener {

    private final PrefsActivity activity;

    MorePrefClickListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Cleared first, because leaving for the store pauses the settings screen; returning true
        // marks the click as handled.
        activity.finishOnPause = false;
        StoreUtils.openMoreApps(activity);
        return true;
    }
}
