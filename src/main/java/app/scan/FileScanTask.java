/*
 * Same recursive storage walk as the other scan tasks, but it keeps only files that
 * FileOps.isDocumentFile accepts and stores "0" as each record's version. onPreExecute clears the
 * caller's list, the worker thread fills it through scanFiles, scanFile and addFileEntry, and
 * onPostExecute calls setScanning on the activity and shows the all-files-loaded toast. The
 * activity must be a FileSelectorActivity, since both UI callbacks cast to it.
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

public class FileScanTask extends AsyncTask<Void, String, Void> {
    private Activity activity;
    private ArrayList<AppRecord> files;
    private SharedPreferences preferences;

    public FileScanTask(Activity activity, ArrayList<AppRecord> files, SharedPreferences preferences) {
        this.activity = activity;
        this.files = files;
        this.preferences = preferences;
    }

    /**
     * Fields are filled as follows: file name into sourceDir, full path into packageName,
     * FileOps.getFileSize into cacheSize, and lastModified into lastUsed, which is 0 if the file
     * vanished before this line ran.
     */
    private void addFileEntry(String path) {
        File file = new File(path);

        AppRecord appRecord = new AppRecord();
        appRecord.setSelected(true);
        appRecord.setSourceDir(file.getName());
        appRecord.setPackageName(file.toString());
        appRecord.setCacheSize(FileOps.getFileSize(file));
        appRecord.setLastUsed(file.lastModified());
        appRecord.setVersion("0");

        files.add(appRecord);
        // report progress after every 10 entries
        if(this.files.size() % 10 == 0) {
            publishProgress();
        }
    }

    protected Void scanFiles(Void... param) {
        final String storageDirectories[] = StorageUtils.detectStorageDirectories();

        for (String directory: storageDirectories) {
            File file = new File(directory);
            scanFile(file);
        }
        return null;
    }

    public void scanFile(File file){
        try {

            // Files end the recursion here: a match becomes a record, anything else is dropped,
            // and no file ever reaches listFiles.
            if (file.isFile() == true) {
                if(!FileOps.isDocumentFile(file.getName())) {
                    return;
                } else {
                    addFileEntry(file.toString());
                    return;
                }
            } else if (file.isDirectory() == true) {
                // A hidden or Android data directory is pruned together with its whole subtree, so
                // nothing below it is visited.
                if (FileOps.isHiddenFile(file) || FileOps.isAndroidDataDir(file))
                    return;
            }

            // Recursion depth follows directory nesting, one call per level below the root.
            File[] list = file.listFiles();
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

    protected void onScanComplete(Void result) {
        super.onPostExecute(result);
        ((FileSelectorActivity) activity).setScanning(true);
        Toast.makeText(activity, R.string.all_files_loaded, Toast.LENGTH_SHORT).show();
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
        // Clearing before the worker starts means the size check in addFileEntry counts only this
        // scan's entries, so the 10th document found triggers the first progress call.
        files.clear();
        ((FileSelectorActivity) activity).setScanning(true);
    }
}
