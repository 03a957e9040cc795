/*
 * Rebuilds the database rows for locked files that are still on storage but have no row. A tap on
 * the restore button runs RecoverFilesTask. Its background step reads the file ids already in the
 * lockedfiles table and the folder names in folderlist. It then asks LockedFileIndex for its
 * restored id-to-info map and folder list, and inserts rows for files found under each storage
 * root that the table lacks. The button's tag holds the screen's state: 1 starts recovery, and
 * once the task ends it becomes 2, so the same button then closes the activity.
 */
package kk.filelock;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FontHolder;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;
import kk.locker.LockedFileIndex;
import kk.locker.LockedFileInfo;

public class RecoverOldFilesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recover_old_files_activity);

        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));

        titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setTypeface(FontHolder.getTypeface());
            /*
            * Actionbar setup
            */
        setupActionBar(getSupportActionBar());
        titleView.setText(getString(R.string.recover_files));

        loadingImage = (ImageView) findViewById(R.id.loading_img);
        albumTitleView = (TextView) findViewById(R.id.album_title);
        messageView = (TextView) findViewById(R.id.text_msg);
        restoreButton = (TextView) findViewById(R.id.restore_click);

        messageView.setTypeface(FontHolder.getTypeface());
        restoreButton.setTypeface(FontHolder.getTypeface());

        // The database helper is shared with the background task, which reads through its helper
        // field and writes through insertRow.
        dbHelper = new LockedFileDatabase(this);

        // recoveredCount goes up once for each inserted file row and is shown both in progress
        // messages and in the final result.
        recoveredCount = 0;

        albumTitleView.setVisibility(View.INVISIBLE);

        loadingImage.setImageResource(R.drawable.ic_recover_loading);
        messageView.setText("Files are missing? No worries.\nJust tap the 'Restore' button to recover\nyour missing files from your phone.");
        // Tag 1 marks the not-yet-run state; the listener below parses the tag as an integer to
        // choose between starting recovery and finishing.
        restoreButton.setTag(1);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(v.getTag().toString()) == 1) {
                    RecoverOldFilesActivity.this.startRecovery();
                } else {
                    finish();
                }

            }
        });

        // Sizes are computed up front so the result thumbnail can be sized as soon as the task
        // finishes.
        calculateItemSize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Clearing the flag keeps onPause out of its finish-with-result branch while the back
            // navigation that follows closes the screen.
            finishOnPause = false;
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private TextView titleView;
    private DisplayMetrics displayMetrics;
    private int itemWidth, layoutColumns, itemPadding;

    /**
     * Derives the square size of the result thumbnail from the screen width and the column scale
     * from StorageUtils. In landscape the width is divided by 3 for scale 1 or by 4 for scales 2
     * and 3; in portrait it is divided by 2 or 3. For example, portrait, scale 1 and a width of
     * 1080 pixels give 540, a padding of 90, and a final width of 540 - 30 = 510. Any other scale
     * leaves itemWidth at its previous value, which is 0 on the first call, so the padding is then
     * 0 as well.
     */
    private void calculateItemSize() {
        layoutColumns = StorageUtils.getDpiScale(this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (DeviceUtils.isLandscape()) {
            if (layoutColumns == 1) {
                itemWidth = displayMetrics.widthPixels / 3;
            } else if (layoutColumns == 2 || layoutColumns == 3) {
                itemWidth = displayMetrics.widthPixels / 4;
            }
        } else {
            if (layoutColumns == 1) {
                itemWidth = displayMetrics.widthPixels / 2;
            } else if (layoutColumns == 2 || layoutColumns == 3) {
                itemWidth = displayMetrics.widthPixels / 3;
            }
        }

        itemPadding = itemWidth / 6;
        itemWidth -= (itemPadding / 3);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start re-arms the flag, so leaving the screen by any route other than the home
        // button ends it in onPause.
        finishOnPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the screen is paused with the flag still set, it reports result code 1234 to its
        // caller and closes itself; the flag is then reset to true for the next pause.
        if (finishOnPause) {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }

        finishOnPause = true;
    }

    private ImageView loadingImage;
    private TextView albumTitleView, messageView, restoreButton;
    private LockedFileDatabase dbHelper;
    private int recoveredCount = 0;
    /**
     * Absolute path of the most recently inserted file, used as the image source for the thumbnail
     * after recovery.
     */
    private String lastRecoveredPath = "";

    public void startRecovery() {
        new RecoverFilesTask().execute();
    }

    /**
     * Shows status text on the UI thread and does all database and file work in the background. It
     * publishes the string codes "1", "2" and "3", which updateProgress maps to messages.
     */
    class RecoverFilesTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading image keeps spinning until showRecoveryResult clears the animation.
            Animation rotateAnimation = AnimationUtils.loadAnimation(RecoverOldFilesActivity.this, R.anim.rotate_anim);
            loadingImage.startAnimation(rotateAnimation);

            messageView.setText("Preparing recovery...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            return recoverFiles(params);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showRecoveryResult(aVoid);
        }

        /**
         * Runs on the background thread. Any exception, such as an interrupted sleep or a database
         * error, is printed and stops the rest of the scan. The task still goes on to
         * onPostExecute, keeping whatever rows were already inserted.
         */
        protected Void recoverFiles(Void... params) {
            try {

                // The two fixed two-second sleeps keep each status message on screen for a moment.
                Thread.sleep(2000);

                publishProgress("1");
                ArrayList<String> lockedFiles = new ArrayList<String>();
                SQLiteDatabase database = dbHelper.helper.getReadableDatabase();
                String query = "select * from lockedfiles";
                // Only the first column of each row is kept; the scan below compares stored file
                // names against these values to skip files that already have a row.
                Cursor cursor = database.rawQuery(query, null);

                // The count check guards moveToFirst on an empty table; the loop then walks the
                // rows until moveToNext returns false.
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    boolean hasData = true;
                    while (hasData) {
                        String fileId = cursor.getString(0);
                        lockedFiles.add(fileId);
                        hasData = cursor.moveToNext();
                    }

                }

                cursor.close();
                database.close();

                ArrayList<String> lockedFolders = new ArrayList<String>();
                SQLiteDatabase database2 = dbHelper.helper.getReadableDatabase();
                String query2 = "select * from folderlist";
                // Same pattern for the folder table: the first column of each row joins the list
                // of folder names already present.
                Cursor cursor2 = database2.rawQuery(query2, null);

                if (cursor2.getCount() > 0) {

                    cursor2.moveToFirst();
                    boolean hasData2 = true;
                    while (hasData2) {
                        String fileId = cursor2.getString(0);
                        lockedFolders.add(fileId);
                        hasData2 = cursor2.moveToNext();
                    }

                }

                cursor2.close();
                database2.close();

                HashMap<String, LockedFileInfo> idMap = new HashMap<String, LockedFileInfo>();


                ArrayList<String> folderList = new ArrayList<String>();
                // restoreData fills both collections passed in: idMap, which is looked up below by
                // each stored file's name, and folderList with folder names. These drive the two
                // insertion passes that follow.
                LockedFileIndex.getInstance(RecoverOldFilesActivity.this).restoreData(idMap, folderList);

                // With an empty map no file can be matched, so the whole storage scan is skipped.
                if (idMap.size() > 0) {

                    String[] rootList = StorageUtils.getStorageRoots();
                    for (int i = 0; i < rootList.length; i++) {
                        // Each storage root is searched for the same fixed subfolder; roots
                        // without it, or whose listing returns null, are passed over.
                        File searchFolder = new File(rootList[i] + "/.valtavio");

                        if (searchFolder.exists()) {

                            File[] fileList = searchFolder.listFiles();

                            if (fileList != null) {
                                for (int j = 0; j < fileList.length; j++) {

                                    File temp = fileList[j];
                                    // Subdirectories and the config.dat file are not candidates. A
                                    // file is recovered only when its name is missing from
                                    // lockedfiles and present in idMap.
                                    if (!temp.isDirectory() && !temp.getName().equals("config.dat")) {

                                        if (!lockedFiles.contains(temp.getName())) {

                                            LockedFileInfo info = idMap.get(temp.getName());

                                            if (info != null) {

                                                saveRecoveredFile(temp, temp.getName(), info.getFileName(), info.getFolderName());

                                            } else {

                                                // Files with no entry in the restored map are only
                                                // logged, since there is no name or folder to record
                                                // for them.
                                                Logger.i("null :: " + temp.getName());
                                            }


                                        }
                                    }


                                }


                            }

                        }


                    }


                }


                // Folder names from the restored list that the folderlist table lacks are
                // inserted, so recovered files have their folder entries again.
                if (folderList.size() > 0) {
                    Iterator<String> iterator = folderList.iterator();
                    while (iterator.hasNext()) {
                        String folderName = iterator.next();
                        if (!lockedFolders.contains(folderName))
                            saveFolderEntry(folderName);

                    }
                }


                publishProgress("2");

                Thread.sleep(2000);

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return null;
        }


        /**
         * Maps a published code to a status message. Code "3" is published after every inserted
         * file, so the message counts up as rows are added. Unknown codes leave the text
         * unchanged.
         */
        protected void updateProgress(String... values) {


            if (values[0].equals("1")) {
                messageView.setText("Getting files...");
            } else if (values[0].equals("2")) {
                messageView.setText("Finalizing recovery...");
            } else if (values[0].equals("3")) {
                messageView.setText("You have successfully recovered " + recoveredCount + " file(s)");
            }

        }

        private void saveFolderEntry(String folderName) {
            ContentValues mapValues = new ContentValues();
            mapValues.put("foldername", folderName);
            dbHelper.insertRow(mapValues, "folderlist");

        }

        /**
         * Inserts one lockedfiles row for a found file, using the name and folder from the
         * restored map. filepath is the file's absolute path, and lockedfilepath is rebuilt from
         * the storage root that contains the file plus the fixed subfolder and the file id. The
         * date column gets the current time in milliseconds, and the size is the file's length on
         * disk.
         */
        private void saveRecoveredFile(File file, String fileid, String filename, String foldername) {
            recoveredCount++;

            String storageRoot = StorageUtils.findStorageRootFor(file.getAbsolutePath());

            ContentValues mapValues = new ContentValues();
            mapValues.put("fileid", fileid);
            mapValues.put("filepath", file.getAbsolutePath());
            mapValues.put("foldername", foldername);
            mapValues.put("filename", filename);
            mapValues.put("datestring", System.currentTimeMillis());
            mapValues.put("filesize", file.length());
            mapValues.put("lockedfilepath", storageRoot + "/.valtavio/" + fileid);

            dbHelper.insertRow(mapValues, "lockedfiles");
            lastRecoveredPath = file.getAbsolutePath();

            publishProgress("3");
        }

        /**
         * Runs on the UI thread after the background work, whether it completed or stopped on an
         * exception. It switches the button to its finishing state with tag 2. When at least one
         * file was recovered, it resizes the image view to the computed square and loads the last
         * recovered file into it with Glide, showing a placeholder while loading.
         */
        protected void showRecoveryResult(Void aVoid) {
            messageView.setText("We have recovered " + recoveredCount + " files from your device.");

            restoreButton.setTag(2);
            restoreButton.setText("Done");

            loadingImage.clearAnimation();

            if (recoveredCount > 0) {

                loadingImage.getLayoutParams().width = itemWidth;
                loadingImage.getLayoutParams().height = itemWidth;

                Glide.with(RecoverOldFilesActivity.this)
                        .load(lastRecoveredPath)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_image)
                        .into(loadingImage);

                albumTitleView.setVisibility(View.VISIBLE);
                albumTitleView.setText("Recovered files - " + recoveredCount);

            }
        }


    }


}
