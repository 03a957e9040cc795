package kk.filelocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelock.ImageViewerActivity;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.StorageUtils;

/** The older home screen's loading, grid, selection mode, upgrade and opening of items. */
public class FileListController {

    private final LockedContentsActivity activity;

    FileListController(LockedContentsActivity activity) {
        this.activity = activity;
    }

    /** A screen that opens one of its own screens or the system's is not closed by the pause this brings. */
    static void keepOpen(Activity activity) {
        if (activity instanceof LockedContentsActivity) ((LockedContentsActivity) activity).visible = false;
        else ((LockedContentsFolderActivity) activity).pendingFinish = false;
    }

    /** Square cells: 3 a row (5 in landscape) on small screens, else 4 (6). */
    void setupGridView(GridView gridView) {
        activity.displayMetrics = activity.getResources().getDisplayMetrics();
        int columns = (StorageUtils.getDpiScale(activity) == 1 ? 3 : 4) + (DeviceUtils.isLandscape() ? 2 : 0);
        activity.gridItemWidth = activity.displayMetrics.widthPixels / columns;
        activity.gridItemHeight = activity.gridItemWidth;
        gridView.setNumColumns(columns);
        gridView.setColumnWidth(activity.gridItemWidth);
    }

    void finishSetup() {
        activity.setTitle(R.string.app_name);
    }

    /** The upgrade item, shown only while ads are on. */
    MenuItem setupAdsMenuItem(Menu menu, MenuItem adsMenuItem) {
        MenuItem upgrade = menu.findItem(R.id.action_upgrade);
        upgrade.setVisible(!activity.premium);
        return upgrade;
    }

    /**
     * In selection mode only select-all and cancel stay in the menu, the bottom bar shows and the
     * add menu goes (it comes back when the selection ends); a new selection (reset) starts with
     * "Select all".
     */
    void setSelectionMode(boolean selectionMode, boolean reset) {
        boolean changed = activity.selectionMode != selectionMode;
        activity.selectionMode = selectionMode;
        if (activity.selectAllMenuItem != null) {
            activity.selectAllMenuItem.setVisible(selectionMode);
            activity.cancelMenuItem.setVisible(selectionMode);
            for (MenuItem item : new MenuItem[]{activity.infoMenuItem, activity.editMenuItem, activity.displayViewMenuItem,
                    activity.settingsMenuItem, activity.rateUsMenuItem, activity.shareUsMenuItem}) {
                item.setVisible(!selectionMode);
            }
            activity.upgradeMenuItem.setVisible(!selectionMode && !activity.premium);
            if (reset) {
                activity.selectAllMenuItem.setTitle("Select all");
                activity.selectAllMenuItem.setIcon(R.drawable.select_all);
            }
        }
        activity.bottomLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if (changed && selectionMode) activity.fabMenu.hideMenuButton(true);
        else if (changed) activity.fabMenu.showMenuButton(true);
        refreshSelectionViews();
    }

    /** The title: the selected count while selecting, else the app's name. */
    void refreshSelectionViews() {
        if (activity.selectedFiles.size() > 0 || activity.selectionMode) {
            activity.setTitle(String.format(activity.getString(R.string.no_of_items_selected), activity.selectedFiles.size()));
        } else {
            activity.setTitle(R.string.app_name);
        }
    }

    /** Buys the premium upgrade (no ads). */
    void startUpgrade() {
        if (activity.permissionHelper != null) activity.permissionHelper.purchasePremium();
    }

    /** A folder opens in the folder screen, an image in the viewer with the other images of its folder. */
    void openFile(FileItem item) {
        if (!item.isFile()) {
            activity.visible = false;
            activity.startActivityForResult(new Intent(activity, LockedContentsFolderActivity.class)
                    .putExtra("folder_name", item.getFolderName()), 0);
        } else if (FileOps.isImageFile(item.getName())) {
            ArrayList<FileItem> folderFiles = new ArrayList<>();
            for (Object o : activity.allFiles) {
                if (((FileItem) o).getFolderName().equals(item.getFolderName())) folderFiles.add((FileItem) o);
            }
            activity.visible = false;
            activity.startActivityForResult(new Intent(activity, ImageViewerActivity.class).putExtra("childlist", folderFiles)
                    .putStringArrayListExtra("allfolders", activity.folders).putExtra("fileid", item.getFileId()), 0);
        }
    }

    /**
     * Reloads the store: every folder (in folders and as an item) and every locked file, newest
     * first (in allFiles); a file whose folder is not in folderlist is an item of its own. The
     * selection is dropped and a drawer filter is applied again.
     */
    void loadLockedFiles() {
        activity.listItems.clear();
        activity.allFiles.clear();
        activity.folders.clear();
        activity.selectedFiles.clear();
        SQLiteDatabase db = activity.fileHelper.helper.getReadableDatabase();
        try (Cursor folders = db.rawQuery("select foldername from folderlist", null);
             Cursor files = db.rawQuery("select * from lockedfiles order by datestring desc", null)) {
            while (folders.moveToNext()) {
                FileItem folder = new FileItem();
                folder.setName(folders.getString(0));
                folder.setFolderName(folders.getString(0));
                folder.setIsFile(false);
                activity.folders.add(folders.getString(0));
                activity.listItems.add(folder);
            }
            while (files.moveToNext()) {
                FileItem file = new FileItem();
                file.setFileId(files.getString(0));
                file.setOriginalPath(files.getString(1));
                file.setFolderName(files.getString(3));
                file.setFileName(files.getString(4));
                file.setLockedTime(TextUtils.isEmpty(files.getString(5)) ? 0 : Long.parseLong(files.getString(5)));
                file.setFileSize(TextUtils.isEmpty(files.getString(6)) ? 0 : Long.parseLong(files.getString(6)));
                file.setExtraInfo(files.getString(8));
                file.setIsFile(true);
                activity.allFiles.add(file);
                if (!activity.folders.contains(files.getString(3))) activity.listItems.add(file);
            }
        }
        db.close();
        if (activity.fileFilter != FileFilter.ALL_FILES) {
            FileFilter shown = activity.fileFilter;
            activity.fileFilter = null;
            activity.onDrawerItemSelected(shown.ordinal() + 1);
        }
    }
}
