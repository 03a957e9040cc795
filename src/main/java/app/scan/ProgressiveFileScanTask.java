/*
 * Recursively scans every detected storage root for files that FileOps.isImageFile accepts,
 * turning each into a selected AppRecord with version "0" that is added to the caller's list.
 * onPreExecute clears the list, doInBackground runs scanFiles and scanFile on the worker thread,
 * and addFileEntry publishes progress every tenth entry. onProgressUpdate and onPostExecute pass
 * through onScanProgress and onScanComplete on the UI thread, each calling setScanning on the
 * FileSelectorActivity; completion adds a toast.
 */
package app.scan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.appinfo.AppRecord;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.StorageUtils;
import kk.filelock.FileSelectorActivity;

public class ProgressiveFileScanTask extends AsyncTask<Void, String, Void> {
    /**
     * These fields have package access, so other classes in app.scan can reach the activity and
     * list directly.
     */
    Activity activity;
    ArrayList<AppRecord> files;
    SharedPreferences preferences;

    public ProgressiveFileScanTask(Activity activity, ArrayList<AppRecord> files, SharedPreferences preferences) {
        this.activity = activity;
        this.files = files;
        this.preferences = preferences;
    }

    private void addFileEntry(String path)
    {
        File file = new File(path);

        AppRecord appRecord = new AppRecord();
        appRecord.setSelected(true);
        appRecord.setSourceDir(file.getName());
        appRecord.setPackageName(file.toString());
        appRecord.setCacheSize(FileOps.getFileSize(file));
        appRecord.setLastUsed(file.lastModified());
        // The concatenation yields the string "0", the same version the document scan stores.
        appRecord.setVersion("" + 0);

        files.add(appRecord);
        // report progress after every 10 entries
        if(this.files.size() % 10 == 0)
            publishProgress();
    }

    protected Void scanFiles(Void... param) {
        final String storageDirectories[] = StorageUtils.detectStorageDirectories();

        for (String directory: storageDirectories) {
            File directoryFile = new File(directory);
            scanFile(directoryFile);
        }
        return null;
    }

    /**
     * Each recursion level has its own try, so a failure inside one subtree is printed and its
     * siblings are still scanned.
     */
    public void scanFile(File dir){


        try {

            if (dir.isFile() == true) {
                if(!FileOps.isImageFile(dir.getName())) {
                    return;
                } else {
                    addFileEntry(dir.toString());
                    return;
                }
            } else if (dir.isDirectory() == true) {
                // Hidden and Android data directories stop the walk here; other directories fall
                // through to listFiles below.
                if (FileOps.isHiddenFile(dir) || FileOps.isAndroidDataDir(dir))
                    return;
            }


            File[] list = dir.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    scanFile(list[i]);
                }
            }

        }
        catch (Exception e){
            System.out.println(e);

        }
    }

    protected void onScanComplete(Void v){
        super.onPostExecute(v);
        ((FileSelectorActivity)activity).setScanning(true);
        Toast.makeText(activity, R.string.all_files_loaded, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached from onProgressUpdate once per ten collected images; the progress array is empty
     * since publishProgress gets no arguments.
     */
    protected void onScanProgress(String... progress){
        super.onProgressUpdate(progress);
        ((FileSelectorActivity)activity).setScanning(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scanFiles(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onScanComplete(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list is emptied before the walk, so e.g. records 10, 20, 30 of this scan are the
        // ones that raise progress.
        files.clear();
        ((FileSelectorActivity)activity).setScanning(true);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onScanProgress(values);
    }
}
