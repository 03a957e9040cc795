/*
 * Shows the locker's home screen: user-made folders plus the locked files that are not inside one,
 * in a list or grid, with selection, filtering, search, move, unlock, delete and share. loadFiles
 * rebuilds every in-memory list from the lockedfiles and folderlist tables. refreshList then picks
 * which list to show: search results first, then all items, then the filtered files. Menu buttons,
 * list clicks and bottom-bar clicks all edit the shared selectedItems list and the selectionMode
 * flag. Unlock and delete run as AsyncTasks, and when they finish they reload, leave selection
 * mode and redraw. Almost every path that opens another screen first clears finishOnPause, because
 * onPause otherwise finishes this activity.
 */
package kk.filelock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import inno.filelocker.R;
import kk.androidutils.InstanceMessageUtils;
import kk.androidutils.StoreUtils;
import kk.appinfo.AppRecord;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.FolderCleaner;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.UriUtils;
import kk.locker.LockedFileIndex;
import app.settings.IndividualSettingActivity;

public class FileLockMainActivity extends MainActivity
{
    /**
     * Set in onCreate to the most recently created screen and never cleared, so callers of
     * getInstance may get a destroyed activity or null if none was ever created.
     */
    private static FileLockMainActivity instance;

    // Menu bar item variables
    private MenuItem addItem;
    private MenuItem selectAllItem;
    private MenuItem cancelItem;
    private MenuItem editItem;
    private MenuItem displayViewItem;
    private MenuItem rateItem;
    private MenuItem trashItem;
    private MenuItem filterItem;
    private MenuItem searchItem;

    // View variables
    private ListView listView;
    private GridView gridView;
    private RelativeLayout bottomLayout;
    private ImageView noFilesImage;

    // Data variables
    private final String logTag = "FileLockMainActivity";
    /**
     * Top-level entries in display order: every folder first, in folderlist order, then the files
     * whose folder name matches no folder. Folder entries have the same index here as in
     * folderNames.
     */
    private ArrayList<AppRecord> allItems = new ArrayList<AppRecord>();
    /**
     * Every locked file, including files inside folders, newest first. The type filters and the
     * empty-locker check read this list.
     */
    private ArrayList<AppRecord> allFiles = new ArrayList<AppRecord>();
    /**
     * Filled by filterFiles or the filter dialog. It holds only files, never folders, and is shown
     * only while filter is not ALL_FILES and no search is running.
     */
    private ArrayList<AppRecord> filteredFiles = new ArrayList<AppRecord>();
    /**
     * Filled by SearchRunnable from allItems. refreshList shows it ahead of any other list while
     * searchActive is true.
     */
    private ArrayList<AppRecord> searchResults = new ArrayList<AppRecord>();
    /**
     * Records the user has picked. Each one also has setSystem(true), and the adapters and click
     * handlers read that flag as "selected". A record may be either a folder entry or a file
     * entry.
     */
    private ArrayList<AppRecord> selectedItems = new ArrayList<AppRecord>();
    /**
     * Folder names as read from folderlist. loadFiles uses indexOf on this list to find the
     * matching folder entry in allItems.
     */
    private ArrayList<String> folderNames = new ArrayList<String>();

    // UI Variables
    private LockedFileDatabase dbHelper;
    /**
     * True while the select/cancel menu and the bottom action bar are showing. Only
     * setSelectionMode changes it.
     */
    private boolean selectionMode;
    public enum FilterType
    {
        ALL_FILES, PHOTOS, VIDEOS, AUDIOS, DOCUMENTS, OTHERS;
    }

    /**
     * The current type filter. It survives reloads, so the unlock and delete tasks run filterFiles
     * again afterwards to rebuild filteredFiles for it.
     */
    private FilterType filter = FilterType.ALL_FILES;
    /**
     * True while a non-empty search query is in effect. Cleared when the query is emptied or when
     * a task or a move collapses the search view.
     */
    private boolean searchActive;
    private ListAdapter listAdapter = null;
    private GridAdapter gridAdapter = null;
    /**
     * The last scheduled search, kept so a newer keystroke can cancel it before it runs.
     */
    private SearchRunnable searchRunnable;
    private boolean menuVisible = true;
    /**
     * Shared by UnlockTask and DeleteTask. onPause dismisses it and sets it to null, so the
     * progress callbacks check it for null first.
     */
    private ProgressDialog progressDialog;
    /**
     * Makes onCreateOptionsMenu force normal (non-selection) mode only the first time the menu is
     * built.
     */
    private boolean firstResume = true;
    /**
     * Set when the startup dialogs run and cleared once the exit ad is shown, so back shows the ad
     * at most once per creation.
     */
    private boolean exitPending = false;

    /**
     * Returns the static reference written in onCreate. It is null until an instance has been
     * created.
     */
    public static FileLockMainActivity getInstance()
    {
        return instance;
    }

    /**
     * Wires up the toolbar, both views, the ad banner and the database helper. It ends with the
     * startup dialogs. Files are not loaded here; onStart loads them every time the screen becomes
     * visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Store the instance reference
        instance = this;
        // Load the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);
        // Set up the action bar
        setupActionBar(getSupportActionBar());
        // Set navigation image
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        // <editor-fold desc="Load ListView">
        listView = (ListView) findViewById(R.id.imageList);
        // Set an onItemClickListener
        listView.setOnItemClickListener(new ItemClickListener());
        // Set longclick listener
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        // </editor-fold>

        // <editor-fold desc="Load GridView">
        gridView = (GridView) findViewById(R.id.imageGrid);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());
        // </editor-fold>

        // Load bottom layout
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayoutOld);
        // Load no files icon
        noFilesImage = (ImageView) findViewById(R.id.imgNoFiles);
        // Set adView
        adView = (AdView) findViewById(R.id.adView);
        // Load banner
        PrefUtils.loadAd(adView,this);
        // Initialize ads
        PrefUtils.initAds(this);
        // Initialize database
        dbHelper = new LockedFileDatabase(this);
        // Face-down lock, when it is turned on
        registerSensor();

        // Also sets up the grid layout and arms the exit ad, so it must run before the first
        // refreshList in onStart.
        showStartupDialogs();
    }

    /**
     * Sets the same visibility on every item of the menu, in menu order.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible)
    {
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(visible);
    }

    /**
     * The menu item fields stay null until this method runs. setSelectionMode dereferences them,
     * so any earlier call to it would fail.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Load menu bar
        getMenuInflater().inflate(R.menu.file_lock_main_activity_menu, menu);
        // Menu bar item variable initialization
        addItem = menu.findItem(R.id.action_add);
        selectAllItem = menu.findItem(R.id.action_selectall);
        cancelItem = menu.findItem(R.id.action_cancel);
        editItem = menu.findItem(R.id.action_edit);
        displayViewItem = menu.findItem(R.id.action_display_view);
        rateItem = menu.findItem(R.id.action_rate_us);
        trashItem = menu.findItem(R.id.action_trash);
        filterItem = menu.findItem(R.id.action_filter);
        // addSearchItem is given the previous searchItem and returns the item to keep, so the
        // field is refreshed whenever the menu is rebuilt.
        searchItem = addSearchItem(menu, searchItem);
        // Update View toggle button according to the user preference
        updateViewToggle(displayViewItem);
        // Show or hide all menu items
        setMenuItemsVisible(menu, menuVisible);
        // Leave the selection mode the first time the menu is created
        if (firstResume)
        {
            // Establishes the normal-mode menu layout once. Later rebuilds keep whatever item
            // visibility the current menu already has.
            setSelectionMode(false, false);
            firstResume = false;
        }
        return true;
    }

    /**
     * Switches between the two menu layouts. Selection mode shows only select-all and cancel, plus
     * the bottom bar that holds share, move, unlock and delete. Normal mode shows the rest and
     * hides the bar. It does not redraw the list or clear selectedItems, so callers do that
     * themselves.
     */
    private void setSelectionMode(boolean value, boolean textEnable)
    {
        if (value)
        {
            // selection mode true
            selectionMode = true;
            // show select all
            selectAllItem.setVisible(true);
            // show cancel
            cancelItem.setVisible(true);
            // hide add
            addItem.setVisible(false);
            // hide edit
            editItem.setVisible(false);
            // hide display view
            displayViewItem.setVisible(false);
            // hide rate us
            rateItem.setVisible(false);
            // hide trash
            trashItem.setVisible(false);
            // hide filter
            filterItem.setVisible(false);
            // hide search view
            searchItem.setVisible(false);
            // visible the trash button
            bottomLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // exit selection mode
            selectionMode = false;
            // hide selectAll
            selectAllItem.setVisible(false);
            // hide cancel
            cancelItem.setVisible(false);
            // show add
            addItem.setVisible(true);
            // show edit
            editItem.setVisible(true);
            // show display view
            displayViewItem.setVisible(true);
            // show rate us
            rateItem.setVisible(true);
            // show trash
            trashItem.setVisible(true);
            // show filter
            filterItem.setVisible(true);
            // show search view
            searchItem.setVisible(true);
            // hide the trash button
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the button's own title as its state. If the title is exactly "Select all", every entry
     * in allItems is marked and added; otherwise every entry is unmarked and removed. Only
     * top-level entries are affected, even when a filter or search is showing a different list.
     */
    private void toggleSelectAll(MenuItem selectAllButton)
    {
        String selectAllButtonTitle = selectAllButton.getTitle().toString();
        // A literal comparison, so the menu resource must use exactly this text for the first tap
        // to select everything.
        if (selectAllButtonTitle.equals("Select all"))
        {
            // Change the title of the button to Unselect all
            selectAllButtonTitle = "Unselect all";
            // Clear the existed selected items
            selectedItems.clear();
            // Now add all items to the selected items
            for (AppRecord record : allItems)
            {
                // Clearing selectedItems beforehand stops entries that were picked by hand from
                // being added twice.
                record.setSystem(true);
                selectedItems.add(record);
            }
        }
        else
        {
            // Change the title of the button to Select all
            selectAllButtonTitle = "Select all";
            // Now deselect all the items
            for (AppRecord record : allItems)
            {
                // Removes by equals, so entries picked earlier are dropped as well.
                record.setSystem(false);
                // Remove from the selected list
                selectedItems.remove(record);
            }
        }
        // Set the title to the action menu
        selectAllButton.setTitle(selectAllButtonTitle);
        // Set the correct icon for the menu
        selectAllButton.setIcon(R.drawable.ic_action_select_all);
        // Refresh details inside the list item
        refreshList();
        // Update the title of the actionbar
        updateTitle();
    }

    /**
     * Runs once per creation. If the locker index needs a restore, it offers the recovery screen.
     * Otherwise, if there are unseen intruder photos it opens the break-in alert page. If neither
     * applies it may show the rating prompt, so each launch shows at most one of the three.
     */
    private void showStartupDialogs()
    {
        // Arms the one-time exit ad consumed in onBackPressed.
        exitPending = true;
        // Initialize the grid layout
        setupGridLayout(gridView);
        final LockedFileIndex index = LockedFileIndex.getInstance(this);
        // This check takes priority, so while a restore is pending neither the intruder alert nor
        // the rating counter advances.
        if (index.needsRestore())
         {
            // Old files were found in the locker, offer the recovery
            AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
            builder.setTitle("Recovery");
            builder.setMessage("We detect some old files in the locker, recovery is required to get those files, Wanna recover?");
            builder.setPositiveButton("Goto recovery", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Open the Recovery activity
                    finishOnPause = false;
                    // finishOnPause was cleared just before this, so leaving for recovery does not
                    // finish this screen in onPause.
                    Intent intent = new Intent(FileLockMainActivity.this, RecoverOldFilesActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }
        else
        {
            // check if new intruder photos available
            int unseenCount = preferences.getInt("new_intruder_count", 0);
            // Any positive stored count triggers the alert. A missing key counts as 0.
            if (unseenCount >= 1)
            {
                // Posts the launch through handler with a 500 ms delay instead of starting it
                // straight from onCreate.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Launch the break in alert activity
                        finishOnPause = false;
                        Intent intent = new Intent(FileLockMainActivity.this, IndividualSettingActivity.class);
                        intent.putExtra("title", getString(R.string.break_in_alert));
                        intent.putExtra("type", SettingType.BREAK_ALERT);
                        intent.putExtra("from", "home");
                        startActivityForResult(intent, 0);
                    }
                }, 500);
            }
            else
            {
                // Show rating prompt
                showRatingPrompt();
            }
        }
    }

    /**
     * Asks for a folder name. An empty or whitespace-only name does nothing, a name already in
     * folderNames shows a toast, and a new name is added to folderlist and opened at once in the
     * child screen.
     */
    private void showCreateFolderDialog()
    {
        // Initialize a dialogBuilder
        AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
        builder.setTitle(getString(R.string.create_new_folder));
        // Initialize a edit text
        final EditText input = new EditText(FileLockMainActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // set the view for the dialog builder
        builder.setView(input);
        // set positive and negative buttons action listeners
        builder.setPositiveButton(getString(R.string.Create), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Get the folder name
                String folderName = input.getText().toString().trim();
                // Ignore an empty folder name
                if (!TextUtils.isEmpty(folderName))
                {
                    // before creating a folder, check if folder already exists
                    if (folderNames.contains(folderName))
                    {
                        // The check is exact and case-sensitive, so "Trip" and "trip" are treated
                        // as different folders.
                        Toast.makeText(FileLockMainActivity.this, getString(R.string.folder_already_exists), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Create a new record
                        ContentValues values = new ContentValues();
                        // folderlist rows hold only the name. loadFiles reads that name back from
                        // column 0.
                        values.put("foldername", folderName);
                        // Insert into the database
                        dbHelper.insertRow(values, "folderlist");
                        // Load the new folder
                        finishOnPause = false;
                        Intent intent = new Intent(FileLockMainActivity.this, FileLockChildActivity.class);
                        // Put folder name
                        intent.putExtra("folder_name", folderName);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Create the alert dialog and show
        builder.create().show();
    }

    /**
     * Clears and rebuilds all in-memory lists from the database. The folders are read first so
     * that the file pass can match each file's folder name against them. selectedItems is emptied
     * too, so any selection is lost on reload. Any exception is logged, and the lists are left
     * holding whatever was read before the failure.
     */
    private void loadFiles()
    {
        allFiles.clear();
        allItems.clear();
        folderNames.clear();
        selectedItems.clear();
        // Reads the table through the helper object that dbHelper exposes. The handle is closed at
        // the end of the try block.
        SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
        // Get files from database
        try
        {
            Cursor folderCursor = db.rawQuery("select * from folderlist",null);
            // getCount guards moveToFirst, so an empty table leaves the folder lists empty instead
            // of reading a missing row.
            if (folderCursor.getCount() > 0)
            {
                folderCursor.moveToFirst();
                do
                {
                    // Column 0 is the folder name. It goes into folderNames and into the new entry
                    // at the same index, which the file pass below depends on.
                    folderNames.add(folderCursor.getString(0));
                    // This is a folder entry
                    AppRecord appRecord = new AppRecord();
                    appRecord.setDataDir(folderCursor.getString(0));
                    appRecord.setSourceDir(folderCursor.getString(0));
                    appRecord.setCacheSize(0);
                    // Folder entries store the name as both dataDir and sourceDir and never call
                    // setSelected. The tasks and the move dialog treat a getSelected() value of
                    // false as a folder. cacheSize holds the file count, which starts at 0.
                    allItems.add(appRecord);
                }
                while (folderCursor.moveToNext());
            }
            folderCursor.close();

            // Orders by datestring descending, so the newest files come first in allFiles and in
            // the top-level part of allItems.
            final String lockedfilesQuery = "select * from lockedfiles order by datestring desc";
            final Cursor lockedFilesCursor = db.rawQuery(lockedfilesQuery, null);
            if (lockedFilesCursor.getCount() > 0)
            {
                lockedFilesCursor.moveToFirst();
                do
                {
                    // This is a file entry
                    AppRecord appRecord = new AppRecord();
                    // Columns are read by position, so the table order must stay as follows: 0
                    // file id into label, 1 original path into packageName, 2 locked path into
                    // iconPath, 3 folder name into dataDir, 4 file name into sourceDir, 5
                    // datestring, 6 file size, 7 thumbnail path into category, 8 duration into
                    // version. DeleteTask writes the same fields under these column names.
                    appRecord.setLabel(lockedFilesCursor.getString(0));
                    appRecord.setPackageName(lockedFilesCursor.getString(1));
                    appRecord.setIconPath(lockedFilesCursor.getString(2));
                    appRecord.setDataDir(lockedFilesCursor.getString(3));
                    appRecord.setSourceDir(lockedFilesCursor.getString(4));
                    // Marks the record as a file. The unlock, delete and move code rely on this
                    // flag to tell files from folders.
                    appRecord.setSelected(true);
                    // An empty date or size column becomes 0 and an empty duration becomes "".
                    // Non-numeric text would throw, and the catch below would stop the load at
                    // that row.
                    appRecord.setLastUsed(TextUtils.isEmpty(lockedFilesCursor.getString(5)) ? 0 : Long.parseLong(lockedFilesCursor.getString(5)));
                    appRecord.setCacheSize(TextUtils.isEmpty(lockedFilesCursor.getString(6)) ? 0 : Long.parseLong(lockedFilesCursor.getString(6)));
                    appRecord.setCategory(lockedFilesCursor.getString(7));
                    appRecord.setVersion(TextUtils.isEmpty(lockedFilesCursor.getString(8)) ? "" : lockedFilesCursor.getString(8));
                    allFiles.add(appRecord);
                    // Now check whether the item is already present in the folderNames if it is present then increase the file count
                    if (!folderNames.contains(lockedFilesCursor.getString(3)))
                    {
                        // A file whose folder name matches no folder entry, such as
                        // "default_no_folder", is shown at top level after all the folders.
                        allItems.add(appRecord);
                    }
                    else
                    {
                        // Get the position of the folder present in the list
                        int position = folderNames.indexOf(lockedFilesCursor.getString(3));
                        // add file count
                        AppRecord record = allItems.get(position);
                        // Folder names make up the first entries of allItems in the same order.
                        // For example, with folders ["Work", "Trip"], a file in "Trip" gives index
                        // 1, and allItems[1]'s count goes from 0 to 1.
                        record.setCacheSize(record.getCacheSize() + 1);
                    }
                }
                while (lockedFilesCursor.moveToNext());
            }
            lockedFilesCursor.close();
            // Close the database
            db.close();
        }
        catch (Exception e)
        {
            // Reports the failure only. The lists keep what had been read so far, and callers go
            // on to refresh as normal.
            StorageUtils.logMessage("DB Error",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The action bar shows the selection count while anything is selected or selection mode is on.
     * Otherwise it shows the name of the active filter.
     */
    private void updateTitle()
    {
        StorageUtils.logMessage("TAG","@@@@@@@@@@@@ updateTitleTextView");
        // Load the no of items selected
        if (selectedItems.size() > 0 || selectionMode)
        {
            // The format string takes one integer. For example, 3 selected entries fill it with 3,
            // and entering selection mode with nothing picked shows 0.
            String title = String.format(getString(R.string.no_of_items_selected), selectedItems.size());
            getSupportActionBar().setTitle(title);
        }
        else
        {
            // Finally update the title
            if (filter == FilterType.ALL_FILES)
            {
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
            else if (filter == FilterType.PHOTOS)
            {
                getSupportActionBar().setTitle(getString(R.string.photos));
            }
            // These checks are independent ifs. Only the one matching filter sets a title, so the
            // result is the same as an else-if chain.
            if (filter == FilterType.VIDEOS) getSupportActionBar().setTitle(getString(R.string.videos));
            if (filter == FilterType.AUDIOS) getSupportActionBar().setTitle(getString(R.string.musics));
            if (filter == FilterType.DOCUMENTS) getSupportActionBar().setTitle(getString(R.string.documents));
            if (filter == FilterType.OTHERS) getSupportActionBar().setTitle(getString(R.string.others));
        }
    }

    /**
     * Rebuilds filteredFiles for the current filter from allFiles, testing each file's original
     * path (packageName) with the FileOps type checks. When the filter is ALL_FILES it leaves
     * filteredFiles alone, because refreshList shows allItems in that case. It then redraws and
     * updates the title.
     */
    private void filterFiles()
    {
        // If the user has selected to display only images
        if (filter == FilterType.PHOTOS)
        {
            // Clear the filtered items
            filteredFiles.clear();
            for (AppRecord record : allFiles)
            {
                if (FileOps.isImageFile(record.getPackageName())) filteredFiles.add(record);
            }
        }
        // If the user has selected to display only audio files
        if (filter == FilterType.AUDIOS)
        {
            // Clear the filtered items
            filteredFiles.clear();
            for (AppRecord record : allFiles)
            {
                if (FileOps.isAudioFile(record.getPackageName())) filteredFiles.add(record);
            }
        }
        // If the user has selected to display only videos
        if (filter == FilterType.VIDEOS)
        {
            // Clear the filtered items
            filteredFiles.clear();
            for (AppRecord record : allFiles)
            {
                if (FileOps.isVideoFile(record.getPackageName())) filteredFiles.add(record);
            }
        }
        // If the user has selected to display only documents
        if (filter == FilterType.DOCUMENTS)
        {
            // Clear the filtered items
            filteredFiles.clear();
            for (AppRecord record : allFiles)
            {
                if (FileOps.isDocumentFile(record.getPackageName())) filteredFiles.add(record);
            }
        }
        // If the user has selected to display only other files
        if (filter == FilterType.OTHERS)
        {
            // Clear the filtered items
            filteredFiles.clear();
            for (AppRecord record : allFiles)
            {
                // "Others" means any file that none of the four type checks accepts. A file is
                // never counted in both Others and another category.
                if (!FileOps.isDocumentFile(record.getPackageName()) && !FileOps.isImageFile(record.getPackageName()) && !FileOps.isAudioFile(record.getPackageName()) && !FileOps.isVideoFile(record.getPackageName()))
                {
                    filteredFiles.add(record);
                }
            }
        }
        // Refresh the list
        refreshList();
        // Also update all the menu items which is dependent from the filtered items
        updateTitle();
    }

    /**
     * Runs only until the user has chosen to rate (the "status" key is true). The "value" counter
     * starts at 1 and goes up by one per call until it reaches 5, when the prompt appears. From a
     * fresh install: 1→2, 2→3, 3→4, 4→5, and the fifth call shows the dialog.
     */
    private void showRatingPrompt()
    {
        // check if user has already rated
        if (!preferences.getBoolean("status", false))
        {
            // If the dialog is dismissed without pressing a button, the counter stays at 5, so the
            // prompt appears again on the next qualifying launch.
            int value = preferences.getInt("value", 1);
            // "Yes" stores status=true, which stops the prompts for good. "Not now" puts the
            // counter back to 1, so four more launches pass before it asks again.
            if (value == 5)
            {
                // show dialog for user to rate
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.rating_string));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finishOnPause = false;
                        // open rate page in the store
                        StoreUtils.rateToStore(FileLockMainActivity.this);
                        // save preference that User has rated.
                        preferences.edit().putBoolean("status", true).commit();
                    }
                });
                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reset the value
                        preferences.edit().putInt("value", 1).commit();
                    }
                });
                builder.show();
            }
            else
            {
                // Increase the count for value
                preferences.edit().putInt("value", value + 1).commit();
            }
        }
    }

    // <editor-fold desc="Handle Selection Mode">
    private void enterSelectionMode()
    {
        // Refuses to enter selection mode when the locker has no files and no folders, and shows a
        // toast instead. Otherwise it empties the old selection and switches the menus. The
        // adapters learn about selectionMode only when refreshList next passes it to them.
        if (allFiles.size() == 0 && folderNames.size() == 0)
        {
            Toast.makeText(FileLockMainActivity.this,getString(R.string.there_is_no_files_edit),Toast.LENGTH_LONG).show();
            return;
        }
        // clear the existing selected items
        selectedItems.clear();
        // only switch the visibility status of the menu items
        setSelectionMode(true, true);
    }

    /**
     * Switches the menus back, redraws with selectionMode false, then empties the selection and
     * clears the per-record flag on every top-level entry, so no stale marks remain when selection
     * mode is entered again.
     */
    private void exitSelectionMode()
    {
        // only switch the visibility status of the menu items
        setSelectionMode(false, false);
        // refresh the list
        refreshList();
        // clear the selected items
        selectedItems.clear();
        // update the values of all items
        for (AppRecord record : allItems)
        {
            // Only entries in allItems are reset here. Files inside folders never appear on this
            // screen, so they are never marked.
            record.setSystem(false);
        }
        updateTitle();
    }
    // </editor-fold>

    private void refreshList()
    {
        // The list chosen below is passed by reference, so the adapter shows the same ArrayList
        // that later clears and refills change in place.
        ArrayList<AppRecord> data = new ArrayList<AppRecord>();
        if (searchActive)
        {
            data = searchResults;
        }
        else if (filter == FilterType.ALL_FILES)
        {
            data = allItems;
        }
        else
        {
            data = filteredFiles;
        }
        // Check the data is not null and has some items
        if (data != null && data.size() > 0)
        {
            // Check the display view setting
            String displayView = preferences.getString("display_view", "grid");
            // List view ( i.e) icon view
            if (displayView.equals("list"))
            {
                gridAdapter = null;
                gridView.setAdapter(null);
                gridView.setVisibility(View.GONE);
                // An adapter is built only on the first use of this view type. After that the
                // existing one is given the new list and mode. Switching the view type sets the
                // other adapter to null, so a switch back builds a fresh adapter.
                if (listAdapter == null && listView.getAdapter() == null)
                {
                    // Create the list adapter
                    listAdapter = new ListAdapter(FileLockMainActivity.this, data, selectionMode);
                    // Set list adapter to the listView
                    listView.setAdapter(listAdapter);
                }
                else
                {
                    // updateItems also carries the current selectionMode, which is how the
                    // adapters learn about mode changes.
                    listAdapter.updateItems(data, selectionMode);
                    // Notify the data has changed
                    listAdapter.notifyDataSetChanged();
                }
                noFilesImage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // Grid view
            else
            {
                // Grid is the default when the display_view preference is missing or is anything
                // other than "list".
                listAdapter = null;
                listView.setAdapter(null);
                listView.setVisibility(View.GONE);
                // columnWidth comes from the inherited grid setup and is passed in only when the
                // grid adapter is first built.
                if (gridAdapter == null && gridView.getAdapter() == null)
                {
                    // Create the grid adapter
                    gridAdapter = new GridAdapter(FileLockMainActivity.this, data, selectionMode, columnWidth);
                    // Set grid adapter to the gridView
                    gridView.setAdapter(gridAdapter);
                }
                else
                {
                    gridAdapter.updateItems(data, selectionMode);
                    // Notify the data has changed
                    gridAdapter.notifyDataSetChanged();
                }
                noFilesImage.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // An empty or null source list shows the no-files image and hides both views. This
            // covers an empty locker, an empty filter and a search with no matches.
            noFilesImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    // <editor-fold desc="Items Click Events">
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Takes the record from whichever adapter the display_view preference says is active.
         * refreshList sets the other adapter to null, so the two must stay in step.
         */
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id)
        {
            // Get the item from the adapter in use
            AppRecord record = preferences.getString("display_view", "grid").equals("list") ? (AppRecord) listAdapter.getItem(position) : (AppRecord) gridAdapter.getItem(position);
            // File Click method is outside of the listener, to avoid duplication of code
            onFileClicked(record, v);
        }
    }

    /**
     * Starts selection mode by long-pressing an item. Long presses made while already in selection
     * mode are ignored.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id)
        {
            if (!selectionMode)
            {
                // Get the item from the adapter in use
                AppRecord record = preferences.getString("display_view", "grid").equals("list") ? (AppRecord) listAdapter.getItem(position) : (AppRecord) gridAdapter.getItem(position);
                // File Long click method is outside of the listener, to avoid duplication of code
                onFileLongClicked(record, v);
            }
            // Always reports the long press as consumed, so a normal click does not also fire
            // afterwards.
            return true;
        }
    }

    /**
     * In selection mode a click toggles the record's selected flag, its check icon and its dim
     * overlay, and adds it to or removes it from selectedItems. Outside selection mode the
     * inherited openFile opens it, given allItems and folderNames so that it can tell folders from
     * files.
     */
    @Override
    public void onFileClicked(AppRecord record, View v)
    {
        // The icon and overlay views are looked up on the clicked row itself, so the row layout of
        // both adapters must contain multiselect_icon and dullOverlay.
        if (selectionMode)
        {
            // Get the multiselect icon
            ImageView multiSelIcon = (ImageView) v.findViewById(R.id.multiselect_icon);
            // Get the dull overlay
            ImageView dullOverlay = (ImageView) v.findViewById(R.id.dullOverlay);
            // Toggle the selection of the item
            if (record.getSystem())
            {
                record.setSystem(false);
                multiSelIcon.setVisibility(View.GONE);
                dullOverlay.setVisibility(View.GONE);
                selectedItems.remove(record);
            }
            else
            {
                record.setSystem(true);
                multiSelIcon.setVisibility(View.VISIBLE);
                dullOverlay.setVisibility(View.VISIBLE);
                selectedItems.add(record);
            }
            updateTitle();
        }
        else
        {
            // allItems and folderNames are passed even when the click came from a filtered or
            // searched list.
            openFile(record, v, allItems, folderNames);
        }
    }

    /**
     * Enters selection mode and marks the long-pressed row at once. If the locker is empty,
     * enterSelectionMode returns early and shows a toast, but the record is still marked and added
     * here.
     */
    @Override
    public void onFileLongClicked(AppRecord record, View v)
    {
        // Enter the selection mode
        enterSelectionMode();
        // Mark the long clicked item as selected
        // Get the multiselect icon
        ImageView multiSelIcon = (ImageView) v.findViewById(R.id.multiselect_icon);
        // Get the dull overlay
        ImageView dullOverlay = (ImageView) v.findViewById(R.id.dullOverlay);
        multiSelIcon.setVisibility(View.VISIBLE);
        dullOverlay.setVisibility(View.VISIBLE);
        record.setSystem(true);
        selectedItems.add(record);
        updateTitle();
    }
    // </editor-fold>

    // <editor-fold desc="Options Menu Item click listener">
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Handle the button click
        switch (menuItem.getItemId())
        {
            // Navigation drawer navigation item
            case android.R.id.home:
                {
                    // The home button opens or closes the navigation drawer instead of going up.
                    onHomeClicked();
                    return true;
                }
            case R.id.action_add:
                {
                    // The popup is anchored to the add button's own view in the toolbar.
                    View view = findViewById(R.id.action_add);
                    // Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(FileLockMainActivity.this, view);
                    // Inflating the Popup using xml menuItemsHolder
                    popup.getMenuInflater().inflate(R.menu.popup_menu_add_files, popup.getMenu());

                    // registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            switch (item.getItemId())
                            {
                                case R.id.popup_m_camera_photo:
                                    capturePhoto();
                                    break;
                                case R.id.popup_m_camera_video:
                                    captureVideo();
                                    break;
                                case R.id.popup_m_add_file:
                                    openFileSelector("default_no_folder");
                                    break;
                                case R.id.popup_m_add_folder:
                                    showCreateFolderDialog();
                                    break;
                            }
                            // Returns false even after handling an item. The popup still closes,
                            // because PopupMenu dismisses itself on item clicks.
                            return false;
                        }
                    });

                    popup.show();//showing popup menu
                    return true;
                }
            case R.id.action_edit:
                {
                    enterSelectionMode();
                    return true;
                }
            // Flips the stored display mode and sets the button title to name the mode it would
            // switch to next. refreshList then swaps adapters to match.
            case R.id.action_display_view:
                {
                    // Check the display view setting
                    String displayView = preferences.getString("display_view", "grid");
                    // List view ( i.e) icon view
                    if (displayView.equals("list"))
                    {
                        preferences.edit().putString("display_view", "grid").commit();
                        displayViewItem.setTitle(getString(R.string.list_view));
                    }
                    else
                    {
                        preferences.edit().putString("display_view", "list").commit();
                        displayViewItem.setTitle(getString(R.string.grid_view));
                    }
                    refreshList();
                    return true;
                }
            case R.id.action_filter:
                {
                    showFilterDialog();
                    return true;
                }
            case R.id.action_selectall:
                {
                    toggleSelectAll(menuItem);
                    return true;
                }
            case R.id.action_cancel:
                {
                    exitSelectionMode();
                    return true;
                }
            case R.id.action_rate_us:
                {
                    // Opening the store counts as rating, so the automatic prompt in
                    // showRatingPrompt never appears again.
                    finishOnPause = false;
                    StoreUtils.rateToStore(this);
                    preferences.edit().putBoolean("status", true).commit();
                    return true;
                }
            case R.id.action_trash:
                {
                    finishOnPause = false;
                    Intent intent = new Intent(this, TrashContentsActivity.class);
                    startActivityForResult(intent, 0);
                    return true;
                }
            default:
                {
                    // Unknown items go to the parent class, but this method still reports every
                    // item as handled.
                    super.onOptionsItemSelected(menuItem);
                    return true;
                }
        }
    }

    /**
     * Separate from the switch so that other paths can reuse the drawer toggle.
     */
    private void onHomeClicked()
    {
        toggleDrawer();
    }

    /**
     * Debounces search by 500 ms. Each non-empty query cancels the previous pending search, so
     * typing "t" then "tr" quickly runs only "tr", 500 ms after the last change. An empty query
     * ends the search at once and redraws the normal list.
     */
    @Override
    public void onSearchQueryChanged(String query)
    {
        if (!TextUtils.isEmpty(query))
        {
            // Set search enabled to true
            searchActive = true;
            // Remove if there is already a task to be performed
            if (searchRunnable != null)
            {
                // handler.removeCallbacks only removes a search that has not yet run. One that has
                // already finished is left as it is.
                handler.removeCallbacks(searchRunnable);
            }
            // Run the search after a short delay
            searchRunnable = new SearchRunnable(query);
            // The query is given to the runnable now, and the runnable lowercases it when it runs.
            handler.postDelayed(searchRunnable, 500);
        }
        else
        {
            // Reset search enabled
            searchActive = false;
            // Reload the list
            refreshList();
        }
    }

    /**
     * Asks for confirmation and then runs DeleteTask. If the first selected item lives on an SD
     * card root that the app has no write grant for, it explains the KitKat limit or asks for SD
     * card access, and nothing is deleted.
     */
    private void deleteSelected()
    {
        // Check the selected items list
        if (selectedItems.size() == 0)
        {
            return;
        }
        // Only the first selected item's storage root is checked. Its label (the locked file id)
        // is used to find which storage it lives on.
        if (StorageAccess.hasStorageTestRoot() && StorageUtils.findStorageRootByName(selectedItems.get(0).getLabel()).startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission())
        {
            if (DeviceUtils.isKitKat())
            {
                InstanceMessageUtils.showMessage(FileLockMainActivity.this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg),getString(R.string.Ok));
            }
            else
            {
                finishOnPause = false;
                StorageAccess.showSdCardAccessDialog(FileLockMainActivity.this);
            }
            return;
        }
        // Get the string to be shown in the alert dialog
        String permissionText = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete),selectedItems.size());
        // Show dialog to get permission from the user
        AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(permissionText);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletion runs in the background. Its result reaches the user through the task's
                // onPostExecute.
                new DeleteTask().execute();
            }
        });
        builder.create().show();
    }

    /**
     * Follows the same SD card access check as deleteSelected, then asks for confirmation and
     * starts UnlockTask. An empty selection does nothing.
     */
    private void unlockSelected()
    {
        // Check the selected items list
        if (selectedItems.size() > 0)
        {

            // If the 1st item is on the SD card, write access to it is needed first
            if (StorageAccess.hasStorageTestRoot() && StorageUtils.findStorageRootByName(selectedItems.get(0).getLabel()).startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission())
            {
                if (DeviceUtils.isKitKat())
                {
                    InstanceMessageUtils.showMessage(FileLockMainActivity.this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg),getString(R.string.Ok));
                }
                else
                {
                    finishOnPause = false;
                    StorageAccess.showSdCardAccessDialog(FileLockMainActivity.this);
                }
                return;
            }
            // Get the string to be shown in the alert dialog
            String permissionText = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock),selectedItems.size());
            // Show dialog to get permission from the user
            AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
            builder.setTitle(getString(R.string.unlock));
            builder.setMessage(permissionText);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.unlock), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // finishOnPause is cleared after execute, before onPreExecute's progress
                    // dialog appears.
                    new UnlockTask().execute();
                    finishOnPause = false;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Moves the selected files, and every file inside the selected folders, out of the locker into
     * a visible FileLocker/<folder>/ directory on the same storage. Each file's row is removed
     * from lockedfiles. The folderlist rows of selected folders are left in place.
     */
    private class UnlockTask extends AsyncTask<Void,String,Void>
    {
        /**
         * The 1-based number of the next item, used in the progress text, such as "3 of 7".
         */
        int progress = 1;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(FileLockMainActivity.this,null,getString(R.string.loading));
        }

        /**
         * Runs off the main thread. It reads selectedItems and dbHelper, which the UI thread also
         * uses, and relies on the modal progress dialog to keep the user from changing the
         * selection meanwhile.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            // Create a temporary arraylist to store the items which belongs to the same folder name
            ArrayList<AppRecord> unlockItems = new ArrayList<AppRecord>();
            // Check if the selected items list has any items which belongs to user defined folders, if yes process those items and add it to the list
            for (AppRecord record : selectedItems)
            {
                // getSelected() is true only for file entries. A folder entry is expanded into its
                // files by the inherited queryLockedFiles, which looks them up by folder name.
                if (record.getSelected())
                {
                    unlockItems.add(record);
                }
                // if the record is a folder its value will be set to false, so add all files within the folder to the list
                else
                {
                    ArrayList<AppRecord> records = queryLockedFiles(record.getDataDir(),dbHelper);
                    unlockItems.addAll(records);
                }
            }

            // For each file: find its storage root, make sure the target folder exists, delete the
            // row, and then move the file. If the target folder still does not exist after the
            // create attempt, the file and its row are left untouched.
            for (AppRecord record : unlockItems)
            {
                // Update the progress dialog
                publishProgress(String.format(getString(R.string.unlocking_items),progress++,unlockItems.size()));
                // Perform unlock operation
                String filePath = StorageUtils.findStorageRootByName(record.getLabel());
                // Check if the folder exists, if not create one
                File folder = new File(filePath +"/"+ "FileLocker" +"/"+ record.getDataDir());
                // Creates the parent FileLocker directory first and then the per-folder directory
                // inside it. Files with no folder land in "FileLocker/default_no_folder".
                if (!folder.exists())
                {
                    FileOps.createDirectory(new File(filePath +"/"+ "FileLocker"));
                    FileOps.createDirectory(new File(filePath +"/"+ "FileLocker" +"/"+ record.getDataDir().trim()));
                }
                if (folder.exists())
                {
                    // Move the file out of the locker, then delete its entry in the db
                    // Example: root "/storage/X", label "abc.flock", folder "Trip", name "a.jpg"
                    // moves "/storage/X/.valtavio/abc.flock" to
                    // "/storage/X/FileLocker/Trip/a.jpg". The media scan afterwards makes the
                    // restored file visible to gallery and music apps. The scan callback does
                    // nothing.
                    if (FileOps.moveFile(filePath +"/"+ ".valtavio" + "/" + record.getLabel(), filePath +"/"+ "FileLocker" +"/"+ record.getDataDir() +"/"+ record.getSourceDir()))
                        dbHelper.deleteByFileId("lockedfiles", record.getLabel());
                    // Scan the file
                    MediaScannerConnection.scanFile(FileLockMainActivity.this, new String[]{filePath +"/"+ "FileLocker" +"/"+ record.getDataDir() +"/"+ record.getSourceDir()}, null, new MediaScannerConnection.OnScanCompletedListener()
                    {
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });
                }
            }
            return null;
        }

        /**
         * Runs on the main thread with the text built in doInBackground. The null check matters
         * because onPause may already have dismissed and cleared the dialog.
         */
        @Override
        protected void onProgressUpdate(String... values)
        {
            // Update the progress message from the value
            if (progressDialog != null) progressDialog.setMessage(values[0]);
        }

        /**
         * Reloads from the database, leaves selection mode and updates the title, then redraws. An
         * active search is collapsed and ended first, and a type filter is applied again so that
         * filteredFiles no longer holds the unlocked records.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(FileLockMainActivity.this, getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            // Reload the files
            loadFiles();
            // Exit the selection mode
            setSelectionMode(false, false);
            // Now refresh the title of the menubar item
            updateTitle();
            // Reset search
            if (searchActive)
            {
                // Collapsing the search view clears the query, and searchActive is cleared here so
                // that refreshList stops showing the old results.
                MenuItemCompat.collapseActionView(searchItem);
                searchActive = false;
                refreshList();
            }
            // Also re apply filtering as per user request
            else
            {
                // ALL_FILES draws allItems directly. Any other filter has to rebuild filteredFiles
                // from the freshly loaded allFiles, and filterFiles also redraws.
                if (filter == FilterType.ALL_FILES)
                {
                    refreshList();
                }
                else
                {
                    // Filter the files
                    filterFiles();
                }
            }
        }
    }

    /**
     * Moves the selected files, and the files of any selected folders, from lockedfiles into
     * trashtable, and removes the rows of selected folders from folderlist. It makes only database
     * changes; the locked files themselves are not touched here.
     */
    private class DeleteTask extends AsyncTask<Void,String,Void>
    {
        int progress = 1;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(FileLockMainActivity.this,null,getString(R.string.deleting));
        }

        /**
         * Collects the same set of records as UnlockTask. It also deletes each folder's folderlist
         * row as the folder is expanded, which happens before any of its files are moved to trash.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            // Create a temporary arraylist to store the items which belongs to the same folder name
            ArrayList<AppRecord> deleteItems = new ArrayList<AppRecord>();
            // Check if the selected items list has any items which belongs to user defined folders, if yes process those items and add it to the list
            for (AppRecord record : selectedItems)
            {
                // File entries are taken as they are. Folder entries are expanded through
                // queryLockedFiles using the folder name held in dataDir.
                if (record.getSelected())
                {
                    deleteItems.add(record);
                }
                // if the record is a folder its value will be set to false, so add all files within the folder to the list
                else
                {
                    ArrayList<AppRecord> records = queryLockedFiles(record.getDataDir(),dbHelper);
                    deleteItems.addAll(records);
                    // Delete the folder from the folderlist
                    dbHelper.deleteByFolderName("folderlist",record.getDataDir());
                }
            }

            // Each record is copied column for column, using the same field mapping loadFiles
            // reads, so the trash screen can restore the original lockedfiles row.
            for (AppRecord record : deleteItems)
            {
                // Update the progress dialog
                publishProgress(String.format(getString(R.string.deleting_items),progress++,deleteItems.size()));
                // Move the entry to the trash table and delete it from the locked files
                ContentValues values = new ContentValues();
                values.put("fileid",record.getLabel());
                values.put("filepath",record.getPackageName());
                values.put("lockedfilepath",record.getIconPath());
                values.put("foldername",record.getDataDir());
                values.put("filename",record.getSourceDir());
                values.put("datestring",record.getLastUsed());
                values.put("filesize",record.getCacheSize());
                values.put("thumbnailpath",record.getCategory());
                values.put("duration",record.getVersion());

                // Inserts before deleting, so a failure between the two calls leaves the record in
                // both tables rather than in neither.
                dbHelper.insertRow(values, "trashtable");
                dbHelper.deleteByFileId("lockedfiles", record.getLabel());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Update the progress message from the value
            if (progressDialog != null) progressDialog.setMessage(values[0]);
        }

        /**
         * Same refresh sequence as UnlockTask: reload, leave selection mode, update the title,
         * then end the search or apply the filter again.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(FileLockMainActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            // Reload the files
            loadFiles();
            // Exit the selection mode
            setSelectionMode(false, false);
            // Now refresh the title of the menubar item
            updateTitle();
            // Reset search
            if (searchActive)
            {
                MenuItemCompat.collapseActionView(searchItem);
                searchActive = false;
                refreshList();
            }
            // Also re apply filtering as per user request
            else
            {
                if (filter == FilterType.ALL_FILES)
                {
                    refreshList();
                }
                else
                {
                    // Filter the files
                    filterFiles();
                }
            }
        }
    }
    // </editor-fold>

    @Override
    protected void onStart()
    {
        // Runs every time the screen becomes visible. It re-arms finishOnPause, restarts the
        // activity if StorageUtils flagged a storage change, reloads and redraws the list and
        // title, syncs the view toggle, and empties the share folder on a background thread. After
        // a restart request the rest still runs on this instance before it finishes.
        super.onStart();
        // Set finishOnPause to true so that if task switches we can lock again
        finishOnPause = true;
        // Check the storage for removal or ejection
        if (StorageUtils.storageChecked)
        {
            // Reset boolean
            StorageUtils.storageChecked = false;
            // Restart application
            startActivity(new Intent(this,FileLockMainActivity.class));
            // Finish the Calling activity
            finish();
        }
        // Now load files
        loadFiles();
        // Refresh the list
        refreshList();
        // Load the no of items selected
        updateTitle();
        // Update the view toggle
        updateViewToggle(displayViewItem);
        // Clean up the share folder in background
        new Thread()
        {
            // The cleanup runs on a plain thread, so sharing a file never leaves a readable copy
            // behind for long. onDestroy repeats it.
            public void run()
            {
                // Share folder
                final File shareFolder = new File(StorageUtils.shareDir);
                if (shareFolder.exists())
                {
                    // Clean the folder
                    FolderCleaner cleaner = new FolderCleaner();
                    cleaner.clean(shareFolder);
                }
            }
        }.start();
    }

    /**
     * The purchase helper gets the first chance at every result. Unhandled results are then sorted
     * by request code: 42 is the document-tree picker used for SD card access, and 1 and 2 record
     * a captured photo or video. Result code 1234 is passed on to the caller and closes this
     * screen. super is always called at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (purchaseHelper == null || !purchaseHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // 42 is the request code this class uses for ACTION_OPEN_DOCUMENT_TREE. The inherited
            // SD card access dialog is expected to use it too, since its result arrives here.
            if (requestCode == 42)
            {
                if (resultCode == RESULT_OK)
                {

                    // for now just make sure that this path leads to the external storage root
                    Uri uri = data.getData();
                    String path = UriUtils.getPath(uri);
                    // The grant is accepted only if the picked tree resolves to exactly the SD
                    // card root path. Choosing a subfolder or another volume falls through to the
                    // retry message.
                    if (StorageAccess.getStorageTestRoot().equals(path))
                    {
                        // Permanently save the uri.
                        // We can skip asking permission every single time.
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The stored URI and the permission flag are what later calls to
                        // StorageAccess.hasExternalStoragePermission depend on, so the user is not
                        // asked again.
                        preferences.edit().putString("storage_test_external_uri", uri.toString()).commit();
                        preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                    }
                    else
                    {
                        // On a wrong pick, offers to open the tree picker again with the same
                        // request code, which brings the result back to this method.
                        String title = getString(R.string.Info);
                        String message = getString(R.string.please_select_only_sdcard);
                        String btn_text = getString(R.string.continue_txt);
                        String btn_cancel = getString(R.string.cancel);
                        InstanceMessageUtils.OkClickListener listener = new InstanceMessageUtils.OkClickListener()
                        {
                            @Override
                            public void onClick()
                            {
                                finishOnPause = false;
                                // Instruct the user to select the external card
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 42);
                            }
                        };
                        InstanceMessageUtils.showMessage(FileLockMainActivity.this, title, message, btn_text, btn_cancel, listener);
                    }
                }
                else
                {
                    // A cancelled or failed pick gets the same retry offer, with a stricter
                    // message.
                    String title = getString(R.string.Info);
                    String message = getString(R.string.must_select_only_sdcard);
                    String btn_text = getString(R.string.continue_txt);
                    String btn_cancel = getString(R.string.cancel);
                    InstanceMessageUtils.OkClickListener listener = new InstanceMessageUtils.OkClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            finishOnPause = false;
                            // Instruct the user to select the external card
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 42);
                        }
                    };
                    InstanceMessageUtils.showMessage(FileLockMainActivity.this, title, message, btn_text, btn_cancel, listener);
                }
            }
            else
            {
                // Request 2 records a video: captureFileName, an inherited field, names the .flock
                // locked copy in the app directory, and with .mp4 in its place the original. After inserting,
                // it reloads, resets the menus and redraws.
                if (requestCode == 2 && resultCode == RESULT_OK)
                {
                    // Record the captured video
                    ContentValues values = new ContentValues();
                    values.put("fileid", captureFileName);
                    values.put("filepath", StorageUtils.appDir + "/" + captureFileName.replace(".flock", ".mp4"));
                    values.put("lockedfilepath", StorageUtils.appDir + "/" + captureFileName);
                    values.put("foldername", "default_no_folder");
                    values.put("filename", captureFileName.replace(".flock", ".mp4"));
                    // The capture time (the name less ".flock") is stored as datestring, which
                    // loadFiles parses as a number.
                    values.put("datestring", captureFileName.replace(".flock", ""));
                    values.put("filesize", captureFileName);
                    values.put("thumbnailpath", "");
                    File file = new File(StorageUtils.appDir + "/" + captureFileName);
                    // The size is taken from the .flock file on disk at the time of the result,
                    // and it replaces the earlier value placed under the same key.
                    values.put("filesize", file.length());
                    // Insert into database
                    dbHelper.insertRow(values, "lockedfiles");
                    // Captured files go into "default_no_folder", so after the reload they appear
                    // at top level.
                    loadFiles();
                    setSelectionMode(false, false);
                    updateTitle();
                    refreshList();
                }
                else if (requestCode == 1 && resultCode == RESULT_OK)
                {
                    // Record the captured photo
                    ContentValues values = new ContentValues();
                    // Request 1 records a photo the same way as the video branch, but with a .jpg
                    // original name so that the photo filter recognizes it.
                    values.put("fileid", captureFileName);
                    values.put("filepath", StorageUtils.appDir + "/" + captureFileName.replace(".flock", ".jpg"));
                    values.put("lockedfilepath", StorageUtils.appDir + "/" + captureFileName);
                    values.put("foldername", "default_no_folder");
                    values.put("filename", captureFileName.replace(".flock", ".jpg"));
                    values.put("datestring", captureFileName.replace(".flock", ""));
                    values.put("filesize", captureFileName);
                    values.put("thumbnailpath", "");
                    File file = new File(StorageUtils.appDir + "/" + captureFileName);
                    values.put("filesize", file.length());
                    // Insert into database
                    dbHelper.insertRow(values, "lockedfiles");
                    loadFiles();
                    setSelectionMode(false, false);
                    updateTitle();
                    refreshList();
                }
                else if(resultCode == 1234)
                {
                    // Passes result 1234 from the child screen up to whoever started this one,
                    // then closes.
                    setResult(1234, new Intent());
                    finish();
                }
            }
        }
        else
        {
            Logger.i("onActivityResult handled by IABUtil.");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A debounced search over allItems, matched by case-insensitive substring on sourceDir, which
     * holds the folder name for folders and the file name for files. Files inside folders and the
     * active type filter are not searched.
     */
    private class SearchRunnable implements Runnable
    {
        /**
         * Lowercased in place when the search runs, so the matching needs only one conversion.
         */
        private String query;

        public SearchRunnable(String query)
        {
            this.query = query;
        }

        @Override
        public void run()
        {
            // Clear previous search result
            searchResults.clear();
            // Now add all the matched items to the list
            query = query.toLowerCase();
            // Example: the query "TR" becomes "tr" and matches a folder "Trip" and a file
            // "Portrait.jpg", but not "a.jpg".
            for (AppRecord record : allItems)
            {
                // refreshList shows searchResults while searchActive is true, even when nothing
                // matched, so an empty result shows the no-files image.
                if (record.getSourceDir().toLowerCase().contains(query))
                {
                    searchResults.add(record);
                }
            }
            // Now load the result into the list view
            refreshList();
        }
    }

    /**
     * Bottom-bar share button. It does nothing with an empty selection, and otherwise hands the
     * live selectedItems list to LockedFilesActivity.ShareTask.
     */
    public void shareButClicked(View view)
    {
        // Check items had been selected by the user
        if (selectedItems.size() == 0)
        {
            return;
        }
        // Call the share task
        new LockedFilesActivity.ShareTask(selectedItems).execute();
    }

    /**
     * Bottom-bar unlock button. The checks and the confirmation happen in unlockSelected.
     */
    public void unLockButtonClick(View view)
    {
        unlockSelected();
    }

    /**
     * Bottom-bar delete button. The checks and the confirmation happen in deleteSelected.
     */
    public void deleteClick(View view)
    {
        deleteSelected();
    }

    /**
     * Back is handled in three steps: first it leaves selection mode, then, once per creation and
     * only if PrefUtils allows it, it shows the exit ad instead of leaving, and only after that
     * does it perform the normal back action.
     */
    @Override
    public void onBackPressed()
    {
        // If selection mode is enabled, go back
        if (selectionMode)
        {
            exitSelectionMode();
        }
        // Finally show exit ad
        else if (exitPending && PrefUtils.shouldShowExitAd())
        {
            // finishOnPause is cleared so that the ad screen does not make onPause finish this
            // activity.
            finishOnPause = false;
            PrefUtils.showExitAd(preferences,true);
            exitPending = false;
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * The activity handles configuration changes itself, so the grid columns are recalculated for
     * the new screen width and the list is redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Initialize the grid layout
        setupGridLayout(gridView);
        // Refresh the grid view
        refreshList();
    }

    /**
     * Moves the selected files into a chosen folder. It does nothing when there is no selection or
     * no folder exists, and shows a toast if any selected entry is a folder. After the move it
     * reloads, resets the menus, ends any search and opens the target folder.
     */
    public void moveButtonClick(View view)
    {
        // first check selected items list has some items for process
        if (selectedItems.size() == 0) return;
        // check folder is available for move
        if (folderNames.size() == 0) return;
        // Check that selected items has no folders
        for (AppRecord record : selectedItems)
        {
            // Folder entries are the ones whose getSelected() is false. A single folder in the
            // selection stops the whole move.
            if (!record.getSelected())
            {
                Toast.makeText(this,getString(R.string.cant_move_folder),Toast.LENGTH_LONG).show();
                return;
            }
        }
        // All right now show dialog for choosing folders
        // Get the array from the folder names
        final CharSequence[] names = folderNames.toArray(new CharSequence[folderNames.size()]);
        // Initialize a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
        builder.setTitle(getString(R.string.choose_folder));
        // The dialog lists folder names in folderlist order, and the clicked index picks the same
        // entry from names.
        builder.setItems(names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Now move the files into the chosen folder
                for (AppRecord record : selectedItems)
                {
                    // Only each file's folder-name column is updated, matched by file id (label).
                    // Nothing moves on disk, because the locked path stays the same.
                    dbHelper.updateFolderName(names[which].toString(),record.getLabel(),"lockedfiles");
                }
                // Reload files
                loadFiles();
                // Reset selection mode
                setSelectionMode(false, false);
                // Update the title
                updateTitle();
                // The search is collapsed without a refreshList, because the target folder's
                // screen opens straight away.
                if (searchActive)
                {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchActive = false;
                }
                // now load the new folder contents
                finishOnPause = false;
                // The child screen is opened with the target folder's name as the folder_name
                // extra.
                Intent intent = new Intent(FileLockMainActivity.this,FileLockChildActivity.class);
                intent.putExtra("folder_name",names[which].toString());
                startActivityForResult(intent,0);
            }
        });
        builder.create().show();
    }

    /**
     * Lets the user pick a type filter. Passing -1 means no option starts checked, and with a null
     * item listener the choice is read only when OK is pressed. No choice, or the filter that is
     * already active, does nothing. Any other choice rebuilds filteredFiles with the same type
     * tests filterFiles uses, then redraws and updates the title.
     */
    private void showFilterDialog()
    {
        CharSequence[] options = new CharSequence[] {
                getString(R.string.all_files),
                getString(R.string.photos),
                getString(R.string.videos),
                getString(R.string.musics),
                getString(R.string.documents),
                getString(R.string.others)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(FileLockMainActivity.this);
        builder.setTitle(getString(R.string.filter));
        // getCheckedItemPosition returns -1 if the user presses OK without picking, which reaches
        // the default case and returns.
        builder.setSingleChoiceItems(options,-1,null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int item)
            {
                AlertDialog dialog = (AlertDialog) d;
                ListView listView = dialog.getListView();
                // The positions follow the options array: 0 all, 1 photos, 2 videos, 3 music, 4
                // documents, 5 others.
                switch (listView.getCheckedItemPosition())
                {
                    // All files clicked
                    case 0:
                        {
                            // Nothing to do if this filter is already active
                            if (filter == FilterType.ALL_FILES) return;
                            // ALL_FILES needs no filtered list, because refreshList shows allItems
                            // directly for it.
                            filter = FilterType.ALL_FILES;
                            break;
                        }
                    // Photos clicked
                    case 1:
                    {
                        // Nothing to do if this filter is already active
                        if (filter == FilterType.PHOTOS) return;
                        filter = FilterType.PHOTOS;
                        // Clear the filtered items
                        filteredFiles.clear();
                        for (AppRecord record : allFiles)
                        {
                            if (FileOps.isImageFile(record.getPackageName())) filteredFiles.add(record);
                        }
                        break;
                    }
                    // Videos clicked
                    case 2:
                    {
                        // Nothing to do if this filter is already active
                        if (filter == FilterType.VIDEOS) return;
                        filter = FilterType.VIDEOS;
                        // Clear the filtered items
                        filteredFiles.clear();
                        for (AppRecord record : allFiles)
                        {
                            if (FileOps.isVideoFile(record.getPackageName())) filteredFiles.add(record);
                        }
                        break;
                    }
                    // Musics clicked
                    case 3:
                    {
                        // Nothing to do if this filter is already active
                        if (filter == FilterType.AUDIOS) return;
                        filter = FilterType.AUDIOS;
                        // Clear the filtered items
                        filteredFiles.clear();
                        for (AppRecord record : allFiles)
                        {
                            if (FileOps.isAudioFile(record.getPackageName())) filteredFiles.add(record);
                        }
                        break;
                    }
                    // Documents clicked
                    case 4:
                    {
                        // Nothing to do if this filter is already active
                        if (filter == FilterType.DOCUMENTS) return;
                        filter = FilterType.DOCUMENTS;
                        // Clear the filtered items
                        filteredFiles.clear();
                        for (AppRecord record : allFiles)
                        {
                            if (FileOps.isDocumentFile(record.getPackageName())) filteredFiles.add(record);
                        }
                        break;
                    }
                    // Others clicked
                    case 5:
                    {
                        // Nothing to do if this filter is already active
                        if (filter == FilterType.OTHERS) return;
                        filter = FilterType.OTHERS;
                        // Clear the filtered items
                        filteredFiles.clear();
                        for (AppRecord record : allFiles)
                        {
                            if (!FileOps.isDocumentFile(record.getPackageName()) && !FileOps.isImageFile(record.getPackageName()) && !FileOps.isAudioFile(record.getPackageName()) && !FileOps.isVideoFile(record.getPackageName()))
                            {
                                filteredFiles.add(record);
                            }
                        }
                        break;
                    }
                    // Nothing checked
                    default:
                        return;
                }
                // Refresh the list
                refreshList();
                // Also update all the menu items which is dependent from the filtered items
                updateTitle();
            }
        });
        builder.create().show();
    }

    // Go to the home screen when the phone is put face down
    private SensorEventListener sensorListener = new SensorEventListener()
    {
        // With the device's accelerometer, the z value is about +9.8 when the screen faces up, so
        // a value of 0 or below means the screen is vertical or facing down. The listener then
        // unregisters itself before sending the user to the home screen, so a single flip launches
        // home only once.
        @Override
        public void onSensorChanged(SensorEvent sensorEvent)
        {
            if (sensorEvent.values[2] <= 0.0f)
            {
                // Unregister the listener, cause we are starting home screen
                sensorManager.unregisterListener(sensorListener);
                // Start the home activity
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        // Accuracy changes do not matter for the face-down check.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i)
        {

        }
    };

    /**
     * Set only by registerSensor. It stays null if face-down lock was off, which is why onDestroy
     * checks it for null.
     */
    private SensorManager sensorManager;

    /**
     * Listens to the first accelerometer at normal rate, but only when the facedown_lock
     * preference is on. Devices without an accelerometer get no listener.
     */
    public void registerSensor()
    {
        // Check whether user has enabled the face down lock
        if (preferences.getBoolean("facedown_lock",false))
        {
            // Find sensor manager system service
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Find accelerometer sensor
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // If an accelerometer sensor is found
            if (sensors.size() > 0)
            {
                // Register the accelerometer listener
                sensorManager.registerListener(sensorListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Removes the listener only once the preference has been turned off. It uses the manager saved
     * by registerSensor, so registerSensor must have run first.
     */
    public void unregisterSensor()
    {
        // Unregister once the user has disabled the face down lock
        if (!preferences.getBoolean("facedown_lock", false))
        {
            // Unregister sensor
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Finishes this screen whenever it goes to the background, unless the code that opened the
     * next screen cleared finishOnPause first. It then re-arms the flag for the next pause and
     * closes any progress dialog, whose task callbacks check it for null.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if(finishOnPause)
        {
            finish();
        }
        // Re-armed here as well as in onStart, so each exemption covers exactly one pause.
        finishOnPause = true;

        // A running task keeps going after this, and its onPostExecute skips the dismiss because
        // of the null check.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Saves the locker index, stops face-down listening if that is still turned on, and empties
     * the share folder on a background thread as onStart does.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // backupData is called on the shared LockedFileIndex on every destroy, including the
        // restart path in onStart.
        LockedFileIndex.getInstance(this).backupData();
        // If the preference was turned off earlier, unregisterSensor is expected to have removed
        // the listener already.
        if (preferences.getBoolean("facedown_lock", false))
        {
            if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
        }
        // Now clear the share folder in a background thread
        new Thread()
        {
            public void run()
            {
                // Share folder
                final File shareFolder = new File(StorageUtils.shareDir);
                if (shareFolder.exists())
                {
                    // Clean the folder
                    FolderCleaner cleaner = new FolderCleaner();
                    cleaner.clean(shareFolder);
                }
            }
        }.start();
    }
}
