package security;

import android.content.Context;
import android.preference.PreferenceManager;

import inno.filelocker.R;

public class PatternStore {

    /** Whether the pattern login is on: locktype holds the enable text, as the lock settings write it. */
    public static boolean isPatternEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("locktype", context.getString(R.string.disable)).equals(context.getString(R.string.enable));
    }

    /** The recovery mail (recovery_mail); empty when none is set. */
    public static String getRecoveryEmail(Context context) {
        return v2.RecoveryMailStore.getRecoveryEmail(context);
    }
}
