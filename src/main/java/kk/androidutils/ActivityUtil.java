package kk.androidutils;

import android.app.ActivityManager;

public class ActivityUtil {

    /** Stops the background processes of a package. */
    public static void killProcess(ActivityManager activityManager, String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }
}
