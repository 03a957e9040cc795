package kk.filelocker.activities;

import android.content.DialogInterface;

import java.util.ArrayList;

import kk.filelocker.model.FileItem;
import valtavio.commonutils.LockedFileDatabase;

/** Moves the selected files into the picked folder, then reloads the screen out of selection mode. */
class MoveFolderListener implements DialogInterface.OnClickListener {

    private final ArrayList selected;
    private final LockedFileDatabase database;
    private final Runnable reload;
    private final CharSequence[] folders;

    MoveFolderListener(LockedContentsActivity activity, CharSequence[] folders) {
        this(activity.selectedFiles, activity.fileHelper, UnlockClickListener.reloadOf(activity), folders);
    }

    MoveFolderListener(LockedContentsFolderActivity activity, CharSequence[] folders) {
        this(activity.selectedFiles, activity.dbHelper, UnlockClickListener.reloadOf(activity), folders);
    }

    private MoveFolderListener(ArrayList selected, LockedFileDatabase database, Runnable reload, CharSequence[] folders) {
        this.selected = selected;
        this.database = database;
        this.reload = reload;
        this.folders = folders;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object o : selected) {
            database.updateFolderName(folders[which].toString(), ((FileItem) o).getFileId(), "lockedfiles");
        }
        reload.run();
    }
}
