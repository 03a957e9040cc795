/*
 * Starts PatternChangesActivity for a result from the settings screen, with the create-pattern
 * action.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.preference.Preference;

/** Opens the pattern screen to draw a new pattern (request 1 saves it). */
class ChangePatternPrefListener implements Preference.OnPreferenceClickListener {

    private final PrefsActivity activity;

    ChangePatternPrefListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Cleared before the start, since launching the pattern screen pauses the settings screen.
        activity.finishOnPause = false;
        // Both the action and the explicit class go in the intent, and request code 1 is the same
        // code LockTypeChangeListener uses.
        activity.startActivityForResult(new Intent(PatternChangesActivity.ACTION_CREATE_PATTERN, null, activity,
                PatternChangesActivity.class), 1);
        return true;
    }
}
