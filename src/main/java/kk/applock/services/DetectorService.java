/*
 * Keeps an app-lock detector running in the background: a polling thread asks the system which app
 * is in front and passes its package name to a LockListener. Each start command calls restart,
 * which rebuilds the thread, screen receiver and listener only when they are missing and re-arms a
 * 5-second alarm that starts the service again, so a dead thread is rebuilt on the next tick. A
 * screen receiver sets the shared static paused flag and poll interval, which the thread reads on
 * each loop. Below Android O, destruction immediately starts the service again.
 */
package kk.applock.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import valtavio.commonutils.DeviceUtils;

public class DetectorService extends Service {
    private ScreenStateReceiver screenReceiver;

    private static final int TIMEOUT_FAST = 100;
    private static final int TIMEOUT_SLOW = 1000;
    /**
     * Volatile because the screen receiver writes it on the main thread while the monitor thread
     * reads it before each sleep; 100 ms with the screen on, 1000 ms with it off.
     */
    public static volatile int pollIntervalMs = TIMEOUT_FAST;
    /**
     * Static so it outlives a service instance; null means no live thread, which startMonitoring
     * takes as the cue to rebuild.
     */
    private static Thread monitorThread;
    private ActivityManager activityManager;
    private static PendingIntent alarmIntent;
    private PackageManager packageManager;
    public static volatile boolean paused;

    private LockListener lockListener;

    /**
     * Cached so scheduleAlarm and cancelAlarm use the same PendingIntent, letting cancel match the
     * pending alarm for this service.
     */
    private static PendingIntent getServiceIntent(Context context) {
        if (alarmIntent == null)
            alarmIntent = PendingIntent.getService(
                    context,
                    123, // just a unique number
                    new Intent(context, DetectorService.class),
                    0);
        return alarmIntent;
    }

    /**
     * Cancelling before scheduling leaves one alarm pending, 5 s after this start, so each start
     * command pushes the next self-restart back.
     */
    private void restart() {
        startMonitoring();
        cancelAlarm();
        scheduleAlarm();
    }

    private void startMonitoring() {
        // Everything is rebuilt if either the thread or the listener is missing; otherwise the
        // running pair is kept and nothing is re-registered.
        if (monitorThread == null || lockListener == null) {
            pollIntervalMs = TIMEOUT_FAST;
            // The previous receiver is unregistered first so screen events are not delivered
            // twice.
            if (screenReceiver!=null){
                unregisterReceiver(screenReceiver);
            }
            screenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
            // The old listener is stopped before a new one replaces it.
            if (lockListener != null)
                lockListener.stop();
            paused = false;
            lockListener = new LockListener(this);
            monitorThread = new ForegroundMonitor(lockListener);
            monitorThread.start();
        }
    }

    // Polls the current foreground app and reports it to the listener
    private class ForegroundMonitor extends Thread {
        ForegroundAppListener listener;
        public ForegroundMonitor(ForegroundAppListener listener) {
            this.listener = listener;
        }
        public void run() {
            while (!isInterrupted()) {
                try {
                    String packageName;
                    // Sleeping first means an interval change from the receiver applies on the
                    // next pass; an interrupt during the sleep throws and ends the loop through
                    // the catch.
                    Thread.sleep(pollIntervalMs);
                    if (!paused) {
                        packageName = getForegroundPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            if (packageManager == null)
                                packageManager = getBaseContext().getPackageManager();
                            PackageInfo packageInfo = null;
                            try {
                                // The lookup confirms the name belongs to an installed package; a
                                // failed lookup leaves packageInfo null and this tick is skipped.
                                packageInfo = packageManager.getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                            // The app's own package is filtered out so its lock screen coming to
                            // the front is not reported.
                            if (listener != null && packageInfo != null && packageInfo.packageName != null && !packageInfo.packageName.equals(getPackageName())) {
                                listener.onForegroundAppChanged(packageInfo.packageName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends the thread and clears the static reference, so the next
                    // alarm-driven restart creates a fresh monitor.
                    Thread.currentThread().interrupt();
                    monitorThread = null;
                    break;
                }
            }
        }
    }

    /**
     * Returns the foreground package name, an empty string when recent usage events do not confirm
     * it, or the initial placeholder text when the usage query returns nothing; which path runs
     * depends on the API level.
     */
    private String getForegroundPackage() {
        String topPackageName = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // We get usage stats for the last 1000 seconds
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            // Sort the stats by the last time used
            if(stats != null && stats.size() > 0) {
                // Keyed by last-used time so lastKey gives the most recently used app; two entries
                // with the same timestamp collapse to the later one in the list.
                SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                }
                if(mySortedMap != null && !mySortedMap.isEmpty()) {
                    topPackageName =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                    //check foreground app: only the latest event counts
                    UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1000*100, time);
                    UsageEvents.Event event = new UsageEvents.Event();
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                    }
                    // The most recently used app is accepted only if the latest event is that same
                    // package moving to the foreground; otherwise the empty result makes the
                    // monitor skip this tick.
                    if (topPackageName.equals(event.getPackageName()) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND){
                        return topPackageName;
                    }else{
                        topPackageName = "";
                    }
                }
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first process with foreground importance wins; its process name may not be a
            // package name, in which case the monitor's lookup drops it.
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo task : tasks) {
                if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    topPackageName = task.processName;
                    break;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            topPackageName = tasks.get(0).topActivity.getPackageName();
        }
        return topPackageName;
    }

    private void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getServiceIntent(this);
        // TIMEOUT_FAST * 50 = 100 * 50 = 5000 ms from now on the elapsed-realtime clock, which
        // does not wake a sleeping device.
        long nextTime = SystemClock.elapsedRealtime() + TIMEOUT_FAST * 50;
        if (DeviceUtils.isApiAtLeast(Build.VERSION_CODES.KITKAT))
            alarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME,
                    nextTime,
                    alarmIntent);
        else
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME,
                    nextTime,
                    alarmIntent);
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getServiceIntent(this);
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.i("Detector Service onCreate()");
        activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {

        if(monitorThread != null)
        {
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (lockListener != null) lockListener.stop();
        // Below Android O the service starts itself again right after being destroyed, which leads
        // back through onStartCommand and restart.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(DetectorService.this, DetectorService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        restart();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    private final class ScreenStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Screen on starts the service again, which re-arms the alarm and rebuilds a dead
            // monitor, then resumes fast polling.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Logger.i("Screen ON");
                Intent myIntent = new Intent(context,DetectorService.class);
                startService(myIntent);
                pollIntervalMs = TIMEOUT_FAST;
                paused = false;
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                Logger.i("Screen OFF");
                // Screen off slows the loop to once per second and pauses detection; the thread
                // keeps sleeping but skips the query.
                pollIntervalMs = TIMEOUT_SLOW;
                paused = true;
            }
        }
    }
}
