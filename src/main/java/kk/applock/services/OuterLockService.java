/*
 * Shows the usage-access help overlay when started with the action "actionUsageHelper", reusing
 * one overlay per service instance; other actions are only logged.
 */
package kk.applock.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class OuterLockService extends Service{

    private UsageHelpOverlay overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    private void showUsageHelp(){
        if (overlay==null){
            overlay = new UsageHelpOverlay(this);
        }
        overlay.show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart; returning START_NOT_STICKY here and below
        // keeps the service from being recreated.
        if (intent==null) return START_NOT_STICKY;

        Log.d("TAG","action: "+intent.getAction());
        if ("actionUsageHelper".equals(intent.getAction())) {
            showUsageHelp();
        }
        return START_NOT_STICKY;
    }
}
