/*
 * Builds a list of apps to boost on a background thread and reports the start, each entry and the
 * final list to a ScanListener on the main thread. The constructor starts the scan at once. On
 * Nougat or later it lists launcher apps; earlier it uses the running process list, falling back
 * to parsing ps output. Each path drops packages the package manager cannot resolve or that sit in
 * ignoredPackages, marks every entry selected, and sorts the result by size, largest first.
 */
package kk.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import valtavio.commonutils.DeviceUtils;

public class ProcessScanner {

    /**
     * Package names that are never reported. They are matched against ApplicationInfo.packageName
     * with a linear contains.
     */
    private static ArrayList<String> ignoredPackages = new ArrayList<String>() {{
        add("android");
        add("com.android.systemui");
        add("com.qualcomm.services.location");
        add("com.motorola.motocare");
        add("inno.cheetah_cleaner");
    }};
    private ScanTask scanTask;
    private Context context;
    private ScanListener listener;
    private ActivityManager activityManager;

    /**
     * Must be called on the main thread, because AsyncTask.execute runs onPreExecute there and so
     * calls onScanStart before this constructor returns. Each instance scans only once, since an
     * AsyncTask cannot be executed twice.
     */
    public ProcessScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.scanTask = new ScanTask();
        this.scanTask.execute();
    }

    /**
     * Progress travels as three strings (index, total and label), which onProgressUpdate parses
     * back into numbers.
     */
    private class ScanTask extends AsyncTask<Void, String, ArrayList<AppEntry>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onScanStart();
        }

        @Override
        protected ArrayList<AppEntry> doInBackground(Void... voids) {
            ArrayList<AppEntry> appList = new ArrayList<>();

            if (DeviceUtils.isNougatOrLater()) {
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> installedLaunchableApps = context.getApplicationContext().getPackageManager()
                        .queryIntentActivities(launcherIntent, 0);
                // Shuffled before the size sort, so only entries of equal size end up in random
                // order. queryIntentActivities returns one item per launcher activity, so a
                // package with two such activities yields two entries.
                Collections.shuffle(installedLaunchableApps);
                for (int i = 0; i < installedLaunchableApps.size(); i++) {
                    ApplicationInfo applicationInfo = null;
                    // A failed lookup leaves applicationInfo null, and the item is then skipped
                    // below.
                    try {
                        applicationInfo = context.getPackageManager().getApplicationInfo(installedLaunchableApps.get(i).activityInfo.packageName, 0);
                    } catch (Exception e) {
                    }
                    if (applicationInfo == null ||
                            ignoredPackages.contains(applicationInfo.packageName)) {
                        continue;
                    }
                    AppEntry appEntry = new AppEntry();
                    appEntry.setLabel(applicationInfo.loadLabel(context.getPackageManager()).toString());
                    appEntry.setPackageName(applicationInfo.packageName);
                    appEntry.setSelected(true);
                    // Size is the APK length in bytes, read from sourceDir. File.length returns 0
                    // when the file cannot be read.
                    long fileSize = new File(applicationInfo.sourceDir).length();
                    appEntry.setMemory(fileSize);
                    appList.add(appEntry);
                    // i also counts skipped items, so reported progress can jump. max is the size
                    // of the full launcher list.
                    publishProgress("" + i, "" + installedLaunchableApps.size(), appEntry.getLabel());
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                // Entered only when there is more than one running process. A null, empty or
                // single-entry list goes to the ps fallback.
                if (runningAppProcesses != null && runningAppProcesses.size() > 1) {
                    Logger.i("true :: " + runningAppProcesses.size());
                    for (int i = 0; i < runningAppProcesses.size(); i++) {
                        ActivityManager.RunningAppProcessInfo info = runningAppProcesses.get(i);
                        // processName is looked up as a package name, so a process named like
                        // "pkg:remote" fails the lookup and is skipped.
                        String packageName = info.processName;
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                        } catch (Exception e) {
                        }
                        if (applicationInfo == null ||
                                ignoredPackages.contains(applicationInfo.packageName)) {
                            continue;
                        }
                        AppEntry appEntry = new AppEntry();
                        appEntry.setLabel(applicationInfo.loadLabel(context.getPackageManager()).toString());
                        appEntry.setPackageName(applicationInfo.packageName);
                        appEntry.setSelected(true);
                        appEntry.setPid(info.pid);
                        appList.add(appEntry);
                        publishProgress("" + i, "" + runningAppProcesses.size(), appEntry.getLabel());
                    }
                } else {
                    Logger.i("@@@@@@@@@@@ false");
                    try {
                        Process process = Runtime.getRuntime().exec("ps");
                        StringBuffer log = new StringBuffer();
                        InputStreamReader reader = new InputStreamReader(process.getInputStream());
                        char[] buffer = new char[1024];
                        int numRead = 0;
                        while ((numRead = reader.read(buffer)) != -1) {
                            log.append(buffer, 0, numRead);
                        }
                        reader.close();
                        // read to the end first, so that ps never waits on a full pipe
                        process.waitFor();
                        Logger.i("sb :: " + log.toString());
                        String[] alllines = log.toString().split("\n");

                        // skip the header line
                        for (int i = 1; i < alllines.length - 1; i++) {
                            // Columns are split on runs of whitespace. The first is taken as the
                            // user, the second as the pid and the last as the process name, and
                            // rows run as root are dropped.
                            String[] list = alllines[i].split("[\\s]+");
                            if (list[0].equals("root")) {
                                continue;
                            }
                            String packageName = list[list.length - 1];
                            // A non-numeric second column throws NumberFormatException, which the
                            // outer catch takes. That ends the loop but keeps the entries already
                            // added.
                            int pId = Integer.parseInt(list[1]);
                            ApplicationInfo applicationInfo = null;
                            try {
                                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                            } catch (Exception e) {
                            }
                            if (applicationInfo == null ||
                                    ignoredPackages.contains(applicationInfo.packageName)) {
                                continue;
                            }
                            AppEntry appEntry = new AppEntry();
                            appEntry.setLabel(applicationInfo.loadLabel(context.getPackageManager()).toString());
                            appEntry.setPackageName(applicationInfo.packageName);
                            appEntry.setSelected(true);
                            appEntry.setPid(pId);
                            appList.add(appEntry);
                            publishProgress("" + i, "" + alllines.length, appEntry.getLabel());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorts largest size first. Collections.sort is stable, so on the paths where every
            // size is 0 the scan order is kept.
            Collections.sort(appList, new MemoryComparator());
            return appList;
        }

        @Override
        protected void onPostExecute(ArrayList<AppEntry> result) {
            super.onPostExecute(result);
            // Runs on the main thread with the sorted list, which is never null but may be empty.
            listener.onScanFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            listener.onScanProgress(Integer.parseInt(values[0]),
                    Integer.parseInt(values[1]), values[2]);
        }
    }

    /**
     * Raw Comparator that casts both arguments to AppEntry, so it fits only lists of AppEntry. It
     * compares o2 before o1 for descending order: sizes 5,000,000 and 2,000,000 put the 5,000,000
     * entry first.
     */
    private class MemoryComparator implements Comparator {
        public int compareByMemory(AppEntry o1, AppEntry o2) {
            return Long.valueOf(o2.getMemory()).compareTo(o1.getMemory());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByMemory((AppEntry) o1, (AppEntry) o2);
        }
    }

}
