/*
 * Starts ThemeActivity from the settings screen when the theme preference is tapped.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.preference.Preference;

/** Opens the theme screen. */
class ThemePrefListener implements Preference.OnPreferenceClickListener {

    private final PrefsActivity activity;

    ThemePrefListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Cleared before the start, which pauses this screen; no result is expected back from the
        // theme screen.
        activity.finishOnPause = false;
        activity.startActivity(new Intent(activity, ThemeActivity.class));
        return true;
    }
}
