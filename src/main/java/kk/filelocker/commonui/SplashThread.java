/*
 * Waits one second off the main thread, then picks the first screen from the saved login data and
 * the lock type, starts that screen and closes the splash.
 */
package kk.filelocker.commonui;

import android.content.Intent;

import inno.filelocker.R;
import valtavio.commonutils.FileOps;

/** Opens the login once the splash has shown: the pattern or the PIN login, or on a first run the start screen. */
class SplashThread extends Thread {

    private final SplashScreen activity;

    SplashThread(SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // If the wait is interrupted, it returns without starting any screen, so the splash
            // stays open.
            return;
        }
        Intent intent;
        if (!activity.hasLoginInfo()) {
            intent = new Intent(activity, ImageRecoveryActivity.class);
        } else if (activity.prefs.getString("locktype", activity.getString(R.string.disable)).equals(activity.getString(R.string.enable))) {
            intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, activity, LoginPatternActivity.class);
            // The saved pattern is sent along for the login to compare against.
            intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, FileOps.loadPattern(activity));
        } else {
            intent = new Intent(activity, LoginActivity.class);
        }
        activity.startActivity(intent);
        // The splash is finished after the start, so pressing back does not return to it.
        activity.finish();
    }
}
