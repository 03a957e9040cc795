/*
 * Shared behaviour for screens that show locked files. It loads a folder's records from the
 * lockedfiles table, sizes grid columns to the screen, and sends a tap to one of three places: an
 * image viewer, a background copy-and-open task, or a child folder screen. Photo and video capture
 * first check the camera permission; when it has to be requested, onRequestPermissionsResult
 * reruns the capture chosen by pendingImageCapture. Before each launch of another activity,
 * chooser or permission prompt, the base class's finishOnPause flag is cleared. Subclasses supply
 * onSearchQuery, onItemClicked and onItemLongClicked, which are empty here.
 */
package kk.filelock;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kk.appinfo.AppRecord;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOpener;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

public class LockedFilesActivity extends BaseActivity {

    public AdView adView;
    public DisplayMetrics displayMetrics;
    /**
     * Set by setupGridLayout; holds the final per-column width after spacing is taken off.
     */
    public int columnWidth;
    public int columnSpacing;
    /**
     * Request codes handed to startActivityForResult by capturePhoto and captureVideo, so a result
     * can be matched to its capture type.
     */
    public final int imageRequestCode = 1;
    public final int videoRequestCode = 2;
    /**
     * Remembers whether the last capture asked for was a photo, so the capture can be resumed
     * after the permission prompt.
     */
    public boolean pendingImageCapture = false;
    /**
     * Static, so one value is shared by every instance: the name of the file most recently handed
     * to the camera app.
     */
    public static String captureFileName;
    public Handler handler = new Handler();

    // Returns true when the camera permission had to be requested first.
    private boolean requestCameraPermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested and
        // capture can proceed.
        if(Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission prompt pauses this activity, so finishOnPause is cleared here as
                // it is before other launches.
                this.finishOnPause = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2909);
                return true;
            } else {

                return false;

            }
        } else {
            return false;
        }
    }

    /**
     * The passed menuItem is overwritten; callers must use the returned item, which is added at
     * order 110 and titled "Search".
     */
    public MenuItem addSearchItem(final Menu menu, MenuItem menuItem) {

        final SearchView searchView = new SearchView(this.getSupportActionBar().getThemedContext());
        searchView.setQueryHint("");
        menuItem = MenuItemCompat.setActionView(menu.add(0, 0, 110, "Search"), searchView);
        menuItem.setIcon(R.drawable.ic_action_search);
        // 10 is SHOW_AS_ACTION_ALWAYS (2) combined with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8),
        // so the icon stays in the bar and expands into the SearchView.
        MenuItemCompat.setShowAsAction(menuItem, 10);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke goes straight to onSearchQuery, so filtering happens live;
                // returning false keeps the SearchView's default handling.
                onSearchQuery(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering has already run on each change, so submit only hides the keyboard and
                // shows the indeterminate progress for one second.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                setSupportProgressBarIndeterminateVisibility(true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSupportProgressBarIndeterminateVisibility(false);
                    }
                }, 1000);
                return false;
            }
        });
        return menuItem;
    }

    public void onSearchQuery(String query) {
        //Do nothing
    }

    /** A tap on a folder or file of the screen's list or grid. */
    public void onItemClicked(AppRecord record, View view) {
    }

    /** A long press on a folder or file of the screen's list or grid. */
    public void onItemLongClicked(AppRecord record, View view) {
    }

    /**
     * Reads columns by position 0 to 8, so the lockedfiles column order must match these setters.
     * Every record is marked selected, which is what openFile treats as a file rather than a
     * folder. A non-numeric value in column 5 or 6 throws, and the catch then returns the records
     * read so far.
     */
    public ArrayList<AppRecord> queryLockedFiles(String folderName, LockedFileDatabase lockedFileDatabase) {
        ArrayList<AppRecord> apkList = new ArrayList<AppRecord>();
        SQLiteDatabase sqLiteDatabase = lockedFileDatabase.helper.getReadableDatabase();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from lockedfiles where foldername=?", new String[]{folderName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AppRecord appRecord = new AppRecord();
                    appRecord.setLabel(cursor.getString(0));
                    appRecord.setPackageName(cursor.getString(1));
                    appRecord.setIconPath(cursor.getString(2));
                    appRecord.setDataDir(cursor.getString(3));
                    appRecord.setSourceDir(cursor.getString(4));
                    appRecord.setSelected(true);
                    // Columns 5 and 6 hold numbers stored as text; an empty value becomes 0.
                    appRecord.setLastUsed(TextUtils.isEmpty(cursor.getString(5)) ? 0 : Long.parseLong(cursor.getString(5)));
                    appRecord.setCacheSize(TextUtils.isEmpty(cursor.getString(6)) ? 0 : Long.parseLong(cursor.getString(6)));
                    appRecord.setCategory(cursor.getString(7));
                    appRecord.setVersion(TextUtils.isEmpty(cursor.getString(8)) ? "" : cursor.getString(8));
                    apkList.add(appRecord);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
        return apkList;
    }

    /**
     * The title names the view to switch to: when "display_view" is "list" the title offers grid
     * view, and otherwise (default "grid") it offers list view.
     */
    public void updateViewToggle(MenuItem item) {
        if (item != null) {
            item.setTitle(getString(preferences.getString("display_view", "grid").equals("list") ? R.string.grid_view : R.string.list_view));
        }
    }

    /**
     * Example: portrait, scale 1, 1080 px wide gives 360 per column over 3 columns, spacing 36,
     * final width 360 - 18 = 342 and vertical spacing 9. A scale other than 1, 2 or 3 leaves the
     * column count untouched and reuses the previous columnWidth, which starts at 0.
     */
    public void setupGridLayout(GridView list) {
        int density = StorageUtils.getDpiScale(this);
        displayMetrics = new DisplayMetrics();
        (this).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (DeviceUtils.isLandscape()) {
            if (density == 1) {
                columnWidth = displayMetrics.widthPixels / 5;
                list.setNumColumns(5);
            } else if (density == 2 || density == 3) {
                columnWidth = displayMetrics.widthPixels / 6;
                list.setNumColumns(6);
            }
        } else {
            if (density == 1) {
                columnWidth = displayMetrics.widthPixels / 3;
                list.setNumColumns(3);
            } else if (density == 2 || density == 3) {
                columnWidth = displayMetrics.widthPixels / 4;
                list.setNumColumns(4);
            }
        }
        columnSpacing = columnWidth / 10;
        columnWidth = columnWidth - columnSpacing / 2;
        list.setColumnWidth(columnWidth);
        list.setVerticalSpacing(columnSpacing / 4);
    }

    /**
     * getSelected separates file records (set true by queryLockedFiles) from folder records.
     * Images open in ImageViewerActivity with the whole list, so the viewer can move between
     * files. Other files go to DecryptTask with the label as the stored name and sourceDir as the
     * output name. Folders open FileLockChildActivity for their dataDir.
     */
    public void openFile(AppRecord appRecord, View view, ArrayList<AppRecord> fileList, ArrayList<String> fileName) {
        this.finishOnPause = false;
        if (appRecord.getSelected()) {
            if (FileOps.isImageFile(appRecord.getSourceDir())) {
                Intent intent = new Intent(LockedFilesActivity.this, ImageViewerActivity.class);
                intent.putExtra("childlist", fileList);
                intent.putStringArrayListExtra("allfolders", fileName);
                intent.putExtra("fileid", appRecord.getLabel());
                // Scale-up launch animation from the tapped view needs API 16; older devices
                // launch plainly.
                if (Build.VERSION.SDK_INT >= 16) {
                    startActivityForResult(intent, 0, ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
                } else {
                    startActivityForResult(intent, 0);
                }
            } else {
                new DecryptTask(appRecord.getLabel(), appRecord.getSourceDir()).execute();
            }
        } else {
            Intent intent = new Intent(LockedFilesActivity.this, FileLockChildActivity.class);
            intent.putExtra("folder_name", appRecord.getDataDir());
            startActivityForResult(intent, 0);
        }
    }

    public void openFileSelector(String mFolderName) {
        this.finishOnPause = false;
        Intent intent;
        // With a single storage root the file picker opens directly; with several, a directory
        // picker comes first.
        if (StorageUtils.getStorageRoots().length == 1) {
            intent = new Intent(this, FileSelectorActivity.class);
        } else {
            intent = new Intent(this, DirectorySelectorActivity.class);
        }

        intent.putExtra("foldername", mFolderName);
        startActivityForResult(intent, 0);
    }

    public void capturePhoto() {
        // Set before the permission check so that, if a prompt is needed, the retried capture
        // after the grant is a photo.
        pendingImageCapture = true;
        if(!requestCameraPermission()) {
            this.finishOnPause = false;

            // The file is named by the current time in milliseconds plus ".flock", and that name
            // is kept in captureFileName.
            captureFileName = System.currentTimeMillis() + ".flock";
            File photo = new File(StorageUtils.appDir + "/" + captureFileName);
            try {
                // An empty file is created and its Uri passed as EXTRA_OUTPUT so the camera app
                // writes into it. If creation throws, no camera is launched.
                photo.createNewFile();
                Uri uri = Uri.fromFile(photo);
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(imageCaptureIntent, imageRequestCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void captureVideo() {
        // False here makes a granted permission resume video capture rather than photo.
        pendingImageCapture = false;
        if(!requestCameraPermission()) {
            this.finishOnPause = false;

            captureFileName = System.currentTimeMillis() + ".flock";
            File video = new File(StorageUtils.appDir + "/" + captureFileName);

            try {
                video.createNewFile();
                Uri uri = Uri.fromFile(video);
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(videoCaptureIntent, videoRequestCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the camera request code is handled; any other code is ignored.
            case 2909: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Logger.i("Permission Granted");
                    // After a grant the same capture method runs again half a second later; its
                    // permission check now passes, so it goes on to launch the camera.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(pendingImageCapture) {
                                capturePhoto();
                            } else {
                                captureVideo();
                            }
                        }
                    }, 500);

                } else {
                    Logger.i("Permission Denied");
                    Toast.makeText(this, "Permission required to use camera", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * For each record, copies the stored file (storage root, hidden folder, label) to shareDir
     * under its sourceDir name and collects a file Uri. A record is skipped when shareDir can
     * neither be created nor found as a directory.
     */
    public class ShareTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
        ArrayList<AppRecord> files;
        ProgressDialog progressDialog;

        public ShareTask(ArrayList<AppRecord> files) {
            this.files = files;
        }

        @Override
        protected ArrayList<Uri> doInBackground(Void... params) {
            ArrayList<Uri> shareUris = new ArrayList<Uri>();
            for (Iterator<AppRecord> iterator = files.iterator(); iterator.hasNext(); ) {
                AppRecord appRecord = iterator.next();
                String storageRoot = StorageUtils.findStorageRootByName(appRecord.getLabel());
                File destDir = new File(StorageUtils.shareDir);
                if (destDir.mkdirs() || destDir.isDirectory()) {
                    FileOps.copyFileByPath(storageRoot + "/.valtavio/" + appRecord.getLabel(), StorageUtils.shareDir + "/" + appRecord.getSourceDir());
                    shareUris.add(Uri.fromFile(new File(StorageUtils.shareDir + "/" + appRecord.getSourceDir())));
                }
            }
            return shareUris;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> shareUris) {
            super.onPostExecute(shareUris);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LockedFilesActivity.this.finishOnPause = false;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; onPostExecute dismisses the same
            // dialog.
            progressDialog = ProgressDialog.show(LockedFilesActivity.this, null, getString(R.string.loading));
        }
    }

    /**
     * fileName is the stored name under the storage root's hidden folder. folderName is the output
     * file name under shareDir; openFile passes the record's sourceDir. The copy is made with
     * FileOps.copyFileByPath off the UI thread, then FileOpener opens the copy.
     */
    public class DecryptTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String fileName;
        String folderName;

        public DecryptTask(String fileName, String folderName) {
            this.fileName = fileName;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String storageRoot = StorageUtils.findStorageRootByName(fileName);
            String file = storageRoot + "/.valtavio/" + fileName;
            File destDir = new File(StorageUtils.shareDir);
            if (destDir.mkdirs() || destDir.isDirectory()) {
                FileOps.copyFileByPath(file, StorageUtils.shareDir + "/" + folderName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LockedFilesActivity.this.finishOnPause = false;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Opens the copy at the same path doInBackground wrote to; if that copy was skipped,
            // the path may not exist.
            FileOpener.openFile(LockedFilesActivity.this, StorageUtils.shareDir + "/" + folderName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(LockedFilesActivity.this, "", "Loading...");
        }
    }

}
