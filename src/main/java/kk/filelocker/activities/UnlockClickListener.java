package kk.filelocker.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelock.ImageViewerRecords;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.LockedFileDatabase;

/**
 * Unlocks the selected files of the home or folder screen (a selected folder stands for every
 * file in it, and the folder goes too), then reloads the screen out of selection mode.
 */
class UnlockClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final ArrayList selected;
    final LockedFileDatabase database;
    private final Runnable reload;

    UnlockClickListener(LockedContentsFolderActivity activity) {
        this(activity, activity.selectedFiles, activity.dbHelper, reloadOf(activity));
    }

    UnlockClickListener(LockedContentsActivity activity) {
        this(activity, activity.selectedFiles, activity.fileHelper, reloadOf(activity));
    }

    private UnlockClickListener(Activity activity, ArrayList selected, LockedFileDatabase database, Runnable reload) {
        this.activity = activity;
        this.selected = selected;
        this.database = database;
        this.reload = reload;
    }

    static Runnable reloadOf(final LockedContentsActivity activity) {
        return () -> {
            activity.exitSelectionMode();
            activity.actionController.loadLockedFiles();
            activity.refreshList();
        };
    }

    static Runnable reloadOf(final LockedContentsFolderActivity activity) {
        return () -> {
            activity.cancelSelection();
            activity.loadFolderContents();
            activity.refreshView();
        };
    }

    /** What is done to each file. */
    void apply(FileItem file) {
        ImageViewerRecords.unlock(database, file);
    }

    int doneMessage() {
        return R.string.successfully_unlocked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object o : selected) {
            FileItem item = (FileItem) o;
            if (item.isFile()) {
                apply(item);
                continue;
            }
            for (Object file : ((LockedContentsActivity) activity).allFiles) {
                if (item.getFolderName().equals(((FileItem) file).getFolderName())) apply((FileItem) file);
            }
            database.deleteByFolderName("folderlist", item.getFolderName());
        }
        Toast.makeText(activity, doneMessage(), Toast.LENGTH_SHORT).show();
        reload.run();
    }
}
