/*
 * Shows the locked files of one folder, read from the lockedfiles table of a local SQLite
 * database, as a list or a grid chosen by the display_view preference, and lets the user open,
 * search, select, unlock, delete, move or share them. onStart reloads the folder's rows into
 * lockedFiles and every folder name into folderNames, then refreshView binds whichever of
 * lockedFiles or searchResults is current to one adapter and hides the other view. Selection state
 * is shared: selectionMode, each item's selected flag and selectedFiles are kept in step by the
 * click, long-click, select-all and cancel handlers, and the menu items that setSelectionMode
 * toggles exist only after onCreateOptionsMenu. The pendingFinish flag closes the screen with
 * result 1234 whenever it is paused without having started one of its own activities, and that
 * result is passed back up through onActivityResult.
 */
package kk.filelocker.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kk.androidutils.InstanceMessageUtils;
import kk.filelocker.commonui.ToolbarActivity;
import kk.filelocker.commonui.PrefsActivity;
import valtavio.commonutils.LockedFileDatabase;
import kk.filelocker.helpers.FileTypeHelper;
import valtavio.commonutils.StorageUtils;
import kk.filelock.FileSelectorActivity;
import kk.filelock.ImageViewerActivity;
import kk.filelocker.model.FileItem;
import kk.filelocker.utilies.MimeTypeUtils;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.Theme;
import valtavio.commonutils.UriUtils;
import valtavio.commonutils.DeviceUtils;

public class LockedContentsFolderActivity extends ToolbarActivity {

    private final String TAG = "LockedContentsActivity";
    /**
     * Rows of the current folder as FileItem objects, refilled by loadFolderContents; also the
     * list handed to the image viewer and walked by select-all and cancel.
     */
    ArrayList lockedFiles = new ArrayList();
    /**
     * Filled by the delayed search task; refreshView shows it instead of lockedFiles while
     * searching is true.
     */
    ArrayList searchResults = new ArrayList();
    /**
     * FileItems the user has marked, kept in step with each item's selected flag and counted in
     * the title and in the unlock and delete prompts.
     */
    ArrayList selectedFiles = new ArrayList();
    ProgressDialog progressDialog;
    /**
     * Every name from the folderlist table, used as move targets and passed to the image viewer.
     */
    ArrayList folderNames = new ArrayList();

    boolean selectionMode;
    private ListView listView;
    private GridView gridView;
    private RelativeLayout bottomLayout;
    private ImageView emptyView;
    private String folderName;
    /**
     * Main-thread handler used for the delayed fab task and the debounced search.
     */
    Handler handler = new Handler();
    /**
     * True while the screen should close on its next pause; set in onStart and after every pause,
     * and cleared just before this screen starts one of its own activities so that leaving for
     * them doesn't close it.
     */
    boolean pendingFinish;

    private MenuItem selectAllItem, cancelItem, editItem, displayViewItem, settingsItem;
    MenuItem searchItem;
    LockedFileDatabase dbHelper;
    private boolean isPremium;
    SharedPreferences prefs;

    ListFileAdapter listAdapter = null;
    GridFileAdapter gridAdapter = null;

    private DisplayMetrics displayMetrics;
    /**
     * Pixel sizes computed by updateColumnWidth and given to each new grid adapter.
     */
    private int columnWidth, columnSpacing;

    AdView adView;

    FloatingActionButton fab;

    /**
     * True while the search box holds non-empty text.
     */
    boolean searching;
    /**
     * The last scheduled search, kept so a newer keystroke can cancel it before it runs.
     */
    private SearchRunnable searchRunnable;

    @Override
    protected void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before setContentView so the inflated views pick it up.
        Theme.applyTheme(LockedContentsFolderActivity.this, prefs);
        setContentView(R.layout.locked_content_folder_activity);

        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());

        listView = (ListView) findViewById(R.id.imageList);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        listView.setOnItemLongClickListener(new ListItemLongClickListener(this));


        gridView = (GridView) findViewById(R.id.imageGrid);
        gridView.setOnItemClickListener(new ListItemClickListener(this));
        gridView.setOnItemLongClickListener(new ListItemLongClickListener(this));

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        emptyView = (ImageView) findViewById(R.id.imgNoFiles);

        // Name of the folder whose contents are shown; openItem may later replace it in place.
        folderName = getIntent().getStringExtra("folder_name");

        // Ads are requested only when the stored purchase status is exactly Success.
        isPremium = StorageUtils.loadSavedString(this).equals("Success");

        adView = (AdView) findViewById(R.id.adView);
        if (!isPremium) {
            adView.setAdListener(new AdLoadListener(this));

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide(false);

        handler.postDelayed(new ShowFabRunnable(this), 500);

        fab.setOnClickListener(new FabClickListener(this));
        emptyView.setOnClickListener(new EmptyViewClickListener(this));

        // Grid sizes must be known before refreshView builds a grid adapter.
        updateColumnWidth();
        // Created last; the first query runs in onStart, which comes after onCreate, so the helper
        // already exists by then.
        this.dbHelper = new LockedFileDatabase(this);
    }

    /**
     * Derives the grid column width from the screen width and the column setting: tablets divide
     * by 4.5 or 5.5 and phones by 3.5 or 4.5, so setting 1 gives the widest cells while 2 and 3
     * give the same width. Any other setting leaves columnWidth at its previous value.
     */
    private void updateColumnWidth() {
        final int noOfColumns = StorageUtils.getDpiScale(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (DeviceUtils.isTablet()) {
            if (noOfColumns == 1)
                columnWidth = (int) (displayMetrics.widthPixels / 4.5f);
            else if (noOfColumns == 2)
                columnWidth = (int) (displayMetrics.widthPixels / 5.5f);
            else if (noOfColumns == 3)
                columnWidth = (int) (displayMetrics.widthPixels / 5.5f);
        } else {
            if (noOfColumns == 1)
                columnWidth = (int) (displayMetrics.widthPixels / 3.5f);
            else if (noOfColumns == 2)
                columnWidth = (int) (displayMetrics.widthPixels / 4.5f);
            else if (noOfColumns == 3)
                columnWidth = (int) (displayMetrics.widthPixels / 4.5f);
        }

        // Example on a phone 1080 px wide with setting 1: 1080 / 3.5 gives 308, spacing is 308 / 4
        // = 77, and the width becomes 308 - 77 / 4 = 308 - 19 = 289.
        columnSpacing = columnWidth / 4;
        columnWidth = columnWidth - (columnSpacing / 4);
        gridView.setColumnWidth(columnWidth);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locked_contents_folder_activity_menu, menu);
        // These references are used by setSelectionMode, so it can only run after this method has
        // filled them.
        selectAllItem = menu.findItem(R.id.action_selectall);
        cancelItem = menu.findItem(R.id.action_cancel);
        editItem = menu.findItem(R.id.action_edit);
        displayViewItem = menu.findItem(R.id.action_display_view);
        settingsItem = menu.findItem(R.id.action_settings);

        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("");

        // The search item is added in code with its own SearchView, at order 110, always shown and
        // collapsible into its icon.
        searchItem = menu.add(0, 0, 110, "Search");
        searchItem = MenuItemCompat.setActionView(searchItem, searchView);
        searchItem.setIcon(R.drawable.search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextFocusChangeListener(new SearchFocusChangeListener(this));

        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));

        // The label names the mode the user would switch to, not the current one.
        if (prefs.getString("display_view", "list").equals("list"))
            displayViewItem.setTitle(getString(R.string.grid_view));
        else
            displayViewItem.setTitle(getString(R.string.list_view));

        // Starts outside selection mode and draws the content now that the menu items exist.
        setSelectionMode(false, false);
        refreshView();
        updateTitle();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_selectall:
                toggleSelectAll(menuItem);
                break;
            case R.id.action_cancel:
                cancelSelection();
                break;
            case R.id.action_edit:
                startSelection();
                break;
            case R.id.action_display_view:
                // Flips the stored display mode, relabels the item with the other mode and
                // redraws; commit writes the value at once, so refreshView reads the new mode.
                if (prefs.getString("display_view", "list").equals("list")) {
                    prefs.edit().putString("display_view", "grid").commit();
                    displayViewItem.setTitle(getString(R.string.list_view));
                    refreshView();
                } else {
                    prefs.edit().putString("display_view", "list").commit();
                    displayViewItem.setTitle(getString(R.string.grid_view));
                    refreshView();
                }
                break;
            case R.id.action_settings:
                // Cleared so the pause caused by opening settings doesn't close this screen.
                pendingFinish = false;
                startActivityForResult(new Intent(this, PrefsActivity.class), 0);
                break;
            default:
                super.onOptionsItemSelected(menuItem);
        }
        // true is returned for every item, including those handed to the superclass.
        return true;
    }

    /**
     * Chooses the direction from the item's current title: on Select all it marks every item shown
     * (the search results while searching, else lockedFiles) and rebuilds selectedFiles from them,
     * otherwise it clears the flags and removes
     * each item from selectedFiles. Title and icon then swap so the next tap does the opposite,
     * and the redraw shows the new marks.
     */
    private void toggleSelectAll(MenuItem menuItem) {
        if (menuItem.getTitle().toString().equals("Select all")) {
            // Cleared first so items already picked by hand are not added twice.
            selectedFiles.clear();
            for (FileItem f : (ArrayList<FileItem>) (searching ? searchResults : lockedFiles)) {
                f.setSelected(true);
                selectedFiles.add(f);
            }
            menuItem.setTitle("Unselect all");
            menuItem.setIcon(R.drawable.unselect_all);
        } else {
            for (FileItem f : (ArrayList<FileItem>) (searching ? searchResults : lockedFiles)) {
                f.setSelected(false);
                selectedFiles.remove(f);
            }
            menuItem.setTitle("Select all");
            menuItem.setIcon(R.drawable.select_all);
        }
        refreshView();
        updateTitle();
    }

    /**
     * Files are classified by FileTypeHelper and only images open, in ImageViewerActivity, which
     * gets the whole folder list, every folder name and the tapped id. Other file types do nothing
     * here. A non-file item switches this screen to that folder in place: selection mode ends, the
     * new folder is loaded and the view and title are redrawn.
     */
    private void openItem(FileItem selectedFile) {
        if (selectedFile.isFile()) {
            String fileType = FileTypeHelper.getFileType(this, selectedFile.getFileName(), selectedFile.getMimeType());
            if (fileType.equals("image")) {
                // Cleared before the viewer is started, so the pause it causes doesn't close this
                // screen.
                pendingFinish = false;
                Intent intent = new Intent(this, ImageViewerActivity.class);
                intent.putExtra("childlist", lockedFiles);
                intent.putStringArrayListExtra("allfolders", folderNames);
                intent.putExtra("fileid", selectedFile.getFileId());
                startActivityForResult(intent, 0);
            }
        } else {
            folderName = selectedFile.getFolderName();
            setSelectionMode(false, false);
            loadFolderContents();
            refreshView();
            updateTitle();
        }
    }

    /**
     * In selection mode only select-all and cancel stay in the menu and the bottom action bar is
     * shown; leaving it restores the edit, display, settings and search items and hides the bar.
     * The menu items must already exist when this runs.
     */
    private void setSelectionMode(boolean selMode, boolean reloadFolderData) {
        if (selMode) {
            selectionMode = true;
            selectAllItem.setVisible(true);
            cancelItem.setVisible(true);
            editItem.setVisible(false);
            displayViewItem.setVisible(false);
            settingsItem.setVisible(false);

            searchItem.setVisible(false);
            bottomLayout.setVisibility(View.VISIBLE);
            fab.hide(true);
        } else {
            selectionMode = false;
            selectAllItem.setVisible(false);
            cancelItem.setVisible(false);
            editItem.setVisible(true);
            displayViewItem.setVisible(true);
            settingsItem.setVisible(true);

            searchItem.setVisible(true);
            bottomLayout.setVisibility(View.GONE);
            fab.show(true);
        }
    }

    /**
     * Reads every lockedfiles row whose foldername equals the argument into new FileItems, in the
     * same way as loadFolderContents, from the store's columns: id, original path, locked path,
     * folder, name, date string (the locked time), size, thumbnail and extra info; the mime type
     * comes from the name. On any exception the error is logged and the rows
     * read so far are returned, so an empty list means either no match or an early failure.
     */
    final ArrayList queryLockedFiles(String searchFilter) {
        FileItem tempData;

        ArrayList result = new ArrayList();
        SQLiteDatabase db = this.dbHelper.helper.getReadableDatabase();

        try {
            String query = "select * from lockedfiles where foldername=?";
            Cursor cursor = db.rawQuery(query, new String[]{searchFilter});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    tempData = new FileItem();
                    tempData.setFileId(cursor.getString(0));
                    tempData.setOriginalPath(cursor.getString(1));
                    tempData.setFileName(cursor.getString(4));
                    tempData.setFolderName(cursor.getString(3));
                    tempData.setMimeType(MimeTypeUtils.getMimeType(new File(cursor.getString(4))));
                    // Every row of this table is treated as a file.
                    tempData.setIsFile(true);
                    // Size and locked time are stored as text and parsed to long here.
                    tempData.setFileSize(TextUtils.isEmpty(cursor.getString(6)) ? 0 : Long.parseLong(cursor.getString(6)));
                    tempData.setLockedTime(TextUtils.isEmpty(cursor.getString(5)) ? 0 : Long.parseLong(cursor.getString(5)));
                    tempData.setDateString(cursor.getString(5));
                    // A null or empty extra info becomes an empty string.
                    tempData.setExtraInfo(TextUtils.isEmpty(cursor.getString(8)) ? "" : cursor.getString(8));

                    result.add(tempData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
        return result;
    }

    /**
     * Begins a fresh selection with nothing picked; the redraw passes the new selection flag to
     * the adapter.
     */
    private void startSelection() {
        selectedFiles.clear();
        setSelectionMode(true, true);
        refreshView();
    }

    /**
     * Leaves selection mode and clears both selectedFiles and each item's flag so the next
     * selection starts clean; the title then returns to the folder name.
     */
    void cancelSelection() {
        setSelectionMode(false, false);
        refreshView();
        selectedFiles.clear();

        for (FileItem f : (ArrayList<FileItem>) lockedFiles) {
            f.setSelected(false);
        }
        updateTitle();
    }

    /**
     * Binds either searchResults or lockedFiles to the view named by display_view, and a null or
     * empty list shows only the empty image. Otherwise the grid adapter is dropped on every call
     * and rebuilt in grid mode, so sizes from updateColumnWidth take effect, while the list
     * adapter is reused and given the new data and selection flag. Switching to grid drops the
     * list adapter, so the next list draw creates a fresh one.
     */
    final void refreshView() {
        ArrayList refreshArray = new ArrayList();

        if (searching) {
            refreshArray = searchResults;
        } else {
            refreshArray = lockedFiles;
        }

        if (refreshArray == null || refreshArray.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        } else {
            gridAdapter = null;
            gridView.setAdapter(null);
            gridView.setVisibility(View.GONE);

            if (prefs.getString("display_view", "list").equals("list")) {
                if (listAdapter == null && listView.getAdapter() == null) {
                    listAdapter = new ListFileAdapter(this, refreshArray, selectionMode);
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.setItems(refreshArray, selectionMode);
                    listAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                listAdapter = null;
                listView.setAdapter(null);
                listView.setVisibility(View.GONE);

                if (gridAdapter == null && gridView.getAdapter() == null) {
                    gridAdapter = new GridFileAdapter(this, refreshArray, selectionMode, columnWidth, columnSpacing);
                    gridView.setAdapter(gridAdapter);
                } else {
                    gridAdapter.setItems(refreshArray, selectionMode);
                    gridAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refills the shared lists from the database: all three are emptied first, then every
     * first-column value of folderlist goes into folderNames and the current folder's rows into
     * lockedFiles, ordered by the date string column descending. Because selectedFiles is emptied
     * too, a reload drops any selection. If a query throws, the lists keep whatever was read
     * before the failure.
     */
    final void loadFolderContents() {
        FileItem tempData;
        lockedFiles.clear();
        folderNames.clear();
        selectedFiles.clear();

        SQLiteDatabase db = this.dbHelper.helper.getReadableDatabase();

        try {
            String query = "select * from folderlist";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    folderNames.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            query = "select * from lockedfiles where foldername=? order by datestring desc";
            cursor = db.rawQuery(query, new String[]{folderName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    tempData = new FileItem();
                    tempData.setFileId(cursor.getString(0));
                    tempData.setOriginalPath(cursor.getString(1));
                    tempData.setFileName(cursor.getString(4));
                    tempData.setFolderName(cursor.getString(3));
                    tempData.setMimeType(MimeTypeUtils.getMimeType(new File(cursor.getString(4))));
                    tempData.setIsFile(true);
                    tempData.setFileSize(TextUtils.isEmpty(cursor.getString(6)) ? 0 : Long.parseLong(cursor.getString(6)));
                    tempData.setLockedTime(TextUtils.isEmpty(cursor.getString(5)) ? 0 : Long.parseLong(cursor.getString(5)));
                    tempData.setDateString(cursor.getString(5));
                    tempData.setExtraInfo(TextUtils.isEmpty(cursor.getString(8)) ? "" : cursor.getString(8));

                    lockedFiles.add(tempData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                String path = UriUtils.getTreeUriPath(treeUri);
                // The choice is kept only if it resolves to the SD card root; then read and write
                // access is persisted and the tree URI and a granted flag are stored in
                // preferences. Any other folder, or a cancelled picker, shows a message whose
                // listener decides what happens next.
                if (StorageAccess.getStorageTestRoot().equals(path)) {
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    prefs.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else {
                    InstanceMessageUtils.showMessage(LockedContentsFolderActivity.this, getString(R.string.Info), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new WrongFolderSelectedListener(this));
                }
            } else {
                InstanceMessageUtils.showMessage(LockedContentsFolderActivity.this, getString(R.string.Info), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new NoFolderSelectedListener(this));
            }
        } else if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
    }

    /**
     * Only the first selected item decides whether SD card access is needed: if its stored path
     * lies on the SD card and no permission is held, KitKat devices get an explanation and later
     * versions are sent to request access, and nothing is unlocked yet. Otherwise a confirmation
     * with the selected count is shown and UnlockClickListener does the work.
     */
    private void unlockSelected() {
        if (selectedFiles.size() <= 0)
            return;

        FileItem tempData = (FileItem) selectedFiles.get(0);
        if (StorageAccess.hasStorageTestRoot() && StorageUtils.findStorageRootByName(tempData.getFileId()).startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission()) {
            if (DeviceUtils.isKitKat()) {
                InstanceMessageUtils.showMessage(LockedContentsFolderActivity.this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg), getString(R.string.Ok));
            } else {
                // Cleared because requesting access opens another activity whose pause must not
                // close this screen.
                pendingFinish = false;
                StorageAccess.showSdCardAccessDialog(LockedContentsFolderActivity.this);
            }
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(LockedContentsFolderActivity.this);
            builder1.setTitle(getString(R.string.unlock));
            builder1.setMessage(String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), selectedFiles.size()));
            builder1.setNegativeButton(getString(R.string.cancel), null);
            builder1.setPositiveButton(getString(R.string.unlock), new UnlockClickListener(this));
            AlertDialog alert12 = builder1.create();
            alert12.show();
        }
    }

    public void unLockButtonClick(View view) {
        unlockSelected();
    }

    public void deleteClick(View v) {
        deleteSelected();
    }

    public void moveButtonClick(View view) {
        if (selectedFiles.size() == 0) return;

        // folders themselves cannot be moved
        for (Iterator i = selectedFiles.iterator(); i.hasNext(); ) {
            FileItem fileItem = (FileItem) i.next();
            if (!fileItem.isFile()) {
                Toast.makeText(LockedContentsFolderActivity.this, getString(R.string.cant_move_folder), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The current folder is taken out of the targets, so the folder the files already sit in
        // can't be chosen; this also removes it from folderNames until the next
        // loadFolderContents. With no other folder the method returns without a dialog, and items
        // is passed to the listener so a tapped index maps back to a name.
        folderNames.remove(folderName);
        final CharSequence[] items = (CharSequence[]) folderNames.toArray(new CharSequence[folderNames.size()]);
        if (items.length == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_folder));
        builder.setItems(items, new MoveToFolderClickListener(this, items));
        AlertDialog alert2 = builder.create();
        alert2.show();
    }

    /**
     * Does nothing without a selection; otherwise ShareTask runs with this activity.
     */
    public void shareButClicked(View view) {
        if (selectedFiles.size() == 0) return;
        new ShareTask(this).execute();
    }

    /**
     * Applies the same SD card check as unlockSelected, decided by the first selected item, before
     * asking for confirmation with the selected count; DeleteClickListener carries out the
     * deletion.
     */
    private void deleteSelected() {

        if (selectedFiles.size() == 0) return;

        FileItem tempData = (FileItem) selectedFiles.get(0);
        if (StorageAccess.hasStorageTestRoot() && StorageUtils.findStorageRootByName(tempData.getFileId()).startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission()) {
            if (DeviceUtils.isKitKat()) {
                InstanceMessageUtils.showMessage(LockedContentsFolderActivity.this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg), getString(R.string.Ok));
            } else {
                pendingFinish = false;
                StorageAccess.showSdCardAccessDialog(LockedContentsFolderActivity.this);
            }
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(LockedContentsFolderActivity.this);
            builder1.setTitle(getString(R.string.delete));
            builder1.setMessage(String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), selectedFiles.size()));
            builder1.setNegativeButton(getString(R.string.cancel), null);
            builder1.setPositiveButton(getString(R.string.delete), new DeleteClickListener(this));
            AlertDialog alert12 = builder1.create();
            alert12.show();
        }
    }

    /**
     * In selection mode a tap toggles the item's flag, its membership in selectedFiles and the
     * check icon on the tapped row directly, without redrawing the adapter, and updates the count
     * in the title. Outside selection mode the item is opened.
     */
    public void onItemClick(FileItem selectedFile, View view) {
        if (selectionMode) {
            ImageView imgChk = (ImageView) view.findViewById(R.id.multiselect_icon);
            if (selectedFile.isSelected()) {
                selectedFile.setSelected(false);
                imgChk.setVisibility(View.GONE);
                selectedFiles.remove(selectedFile);
                updateTitle();
            } else {
                selectedFile.setSelected(true);
                imgChk.setVisibility(View.VISIBLE);
                imgChk.setImageResource(R.drawable.selected);
                selectedFiles.add(selectedFile);
                updateTitle();
            }
        } else {
            openItem(selectedFile);
        }
    }

    /**
     * Reached by a long press: startSelection clears earlier picks and redraws, then the pressed
     * item is marked on its row and becomes the first entry of selectedFiles.
     */
    public void selectItem(FileItem selectedFile, View view) {
        startSelection();
        ImageView imgChk = (ImageView) view.findViewById(R.id.multiselect_icon);
        imgChk.setVisibility(View.VISIBLE);
        selectedFile.setSelected(true);
        imgChk.setImageResource(R.drawable.selected);
        selectedFiles.add(selectedFile);
        updateTitle();
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            cancelSelection();
        } else {
            pendingFinish = false;
            finish();
        }
    }

    /**
     * Debounces searching: each non-empty change cancels the pending search and schedules a new
     * one 500 ms later, so fast typing runs only the last query. Clearing the text leaves search
     * mode and shows lockedFiles again at once.
     */
    public void onSearchTextChanged(String text) {
        if (!TextUtils.isEmpty(text)) {
            searching = true;
            if (searchRunnable != null)
                handler.removeCallbacks(searchRunnable);

            searchRunnable = new SearchRunnable(this, text);
            handler.postDelayed(searchRunnable, 500);

        } else {
            searching = false;
            refreshView();
        }
    }

    /**
     * The count is shown whenever anything is selected or selection mode is on, so entering
     * selection mode shows a count of 0; otherwise the title is the folder name.
     */
    final void updateTitle() {
        if (selectedFiles.size() > 0 || selectionMode) {
            setTitle(String.format(getString(R.string.no_of_items_selected), selectedFiles.size()));
        } else {
            setTitle(folderName);
        }
    }

    /**
     * With a single storage root the file picker opens directly, with more a directory selector
     * comes first. Both get the current folder under the extra key foldername, and pendingFinish
     * is cleared so this screen survives the pause.
     */
    public void addFiles() {
        pendingFinish = false;
        if (StorageUtils.getStorageRoots().length == 1) {
            Intent intent = new Intent(LockedContentsFolderActivity.this, FileSelectorActivity.class);
            intent.putExtra("foldername", folderName);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(LockedContentsFolderActivity.this, DirectorySelectorActivity.class);
            intent.putExtra("foldername", folderName);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the screen is closed when it is left without starting one of its own activities
        if (pendingFinish) {
            // A parent of this same class handles 1234 in onActivityResult by closing as well.
            setResult(1234, new Intent());
            finish();
        }
        // Re-armed after every pause, including those caused by this screen's own child
        // activities, so only the one pause that follows the clearing is excused.
        pendingFinish = true;
        // Any open progress dialog is dismissed and dropped so it doesn't outlive the paused
        // screen.
        if (this.progressDialog != null) this.progressDialog.dismiss();
        this.progressDialog = null;
    }

    @Override
    protected void onStart() {
        // Runs on first show and on every return from another activity, so the folder is reloaded
        // from the database each time; loadFolderContents also empties selectedFiles.
        super.onStart();
        pendingFinish = true;

        loadFolderContents();

        refreshView();
        updateTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnWidth();
        refreshView();
    }
}
