/*
 * One instance, built on the first call from the application context, reads the locked_apps string
 * set from the default preferences on every query, so changes written elsewhere show at once.
 * Nothing here writes the set.
 */
package kk.applock.lock_ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;

/** The apps that the app lock guards: package names kept in the locked_apps preference. */
public class AppLockManager {

    private static AppLockManager instance;
    private final SharedPreferences preferences;

    private AppLockManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized AppLockManager getInstance(Context context) {
        if (instance == null) instance = new AppLockManager(context);
        return instance;
    }

    private Set<String> lockedApps() {
        // A missing set counts as empty, so the count is 0 and no package is locked.
        return preferences.getStringSet("locked_apps", Collections.<String>emptySet());
    }

    public int getLockedAppCount() {
        return lockedApps().size();
    }

    public boolean isLocked(String packageName) {
        return lockedApps().contains(packageName);
    }
}
