package kk.applock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import kk.applock.lock_ui.AppLockManager;
import kk.filelock.LoginActivity;

/**
 * Puts the PIN login in front of a locked app when it comes to the front. A right PIN there
 * (ACTION_APPLICATION_PASSED) lets that app through until another app comes to the front.
 * DetectorService reports the front app over and over; only a change counts.
 */
public class LockListener implements ForegroundAppListener {

    private final Context context;
    private final Set<String> passed = new HashSet<>();
    private String lastPackage;

    private final BroadcastReceiver passedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (passed) {
                passed.add(intent.getStringExtra("EXTRA_PACKAGE_NAME"));
            }
        }
    };

    public LockListener(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("ACTION_APPLICATION_PASSED");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(passedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(passedReceiver, filter);
        }
    }

    @Override
    public void onForegroundAppChanged(String packageName) {
        if (packageName.equals(lastPackage)) return;
        lastPackage = packageName;
        synchronized (passed) {
            if (passed.contains(packageName)) return;
            passed.clear();
        }
        if (AppLockManager.getInstance(context).isLocked(packageName)) {
            // Coming back to the app without the PIN (from the recent apps, say) locks it again.
            lastPackage = null;
            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("from", "outside")
                    .putExtra("packagename", packageName));
        }
    }

    public void stop() {
        context.unregisterReceiver(passedReceiver);
    }
}
