package kk.filelocker.commonui;

import android.content.Intent;
import android.preference.Preference;

/** Opens the recovery mail to edit it (coming_from lets its back key close it). */
class RecoveryPrefListener implements Preference.OnPreferenceClickListener {

    private final PrefsActivity activity;

    RecoveryPrefListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.finishOnPause = false;
        activity.startActivity(new Intent(activity, RecoveryEmailActivity.class).putExtra("coming_from", "settings"));
        return true;
    }
}
