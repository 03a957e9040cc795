/*
 * Opens PasswordChangeActivity for a result when the settings screen's PIN preference is tapped.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.preference.Preference;

/** Opens the PIN change. */
class ChangePasswordPrefListener implements Preference.OnPreferenceClickListener {

    private final PrefsActivity activity;

    ChangePasswordPrefListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.finishOnPause = false;
        // Request code 0 keeps this result apart from the pattern screen's request 1, and
        // returning true marks the click as handled.
        activity.startActivityForResult(new Intent(activity, PasswordChangeActivity.class), 0);
        return true;
    }
}
