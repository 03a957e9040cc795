package kk.filelocker.commonui;

import android.content.Intent;
import android.preference.Preference;

import inno.filelocker.R;
import valtavio.commonutils.FileOps;

/**
 * The lock type: the PIN is always kept; the pattern lock is taken at once when a pattern is
 * saved, else a pattern is drawn first (request 1 saves it and turns the pattern lock on).
 */
class LockTypeChangeListener implements Preference.OnPreferenceChangeListener {

    private final PrefsActivity activity;

    LockTypeChangeListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue.equals(activity.getString(R.string.enable)) && FileOps.loadPattern(activity) == null) {
            activity.finishOnPause = false;
            activity.startActivityForResult(new Intent(PatternChangesActivity.ACTION_CREATE_PATTERN, null, activity,
                    PatternChangesActivity.class), 1);
            return false;
        }
        preference.setSummary(newValue.toString());
        return true;
    }
}
