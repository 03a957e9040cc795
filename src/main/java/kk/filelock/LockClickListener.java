/*
 * When the confirm button is pressed, each selected file moves into the hidden .valtavio folder on
 * its own storage root under a generated id, and a lockedfiles row is inserted for it. A file
 * whose move fails is skipped and gets no row. The listener works on the selector's helper,
 * folderName and selectedFiles. Afterwards it clears the selection, resets started and closes the
 * selector with result 7890. The success toast shows even if no file moved.
 */
package kk.filelock;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import inno.filelocker.R;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

/**
 * Locks the selected files into the folder the selector was opened for: each file moves to
 * <root>/.valtavio/<fileid> and gets a lockedfiles row (the folder a folderlist row when new);
 * the selector then closes with result 7890.
 */
class LockClickListener implements DialogInterface.OnClickListener {

    /**
     * Used as the folder name when the selector was opened without a folder.
     */
    static final String NO_FOLDER = "default_no_folder";
    private final FileSelectorActivity activity;

    LockClickListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LockedFileDatabase database = activity.helper;
        String folder = activity.folderName == null ? NO_FOLDER : activity.folderName;
        database.addFolderIfMissing(folder);
        long now = System.currentTimeMillis();
        int locked = 0;
        for (Object selected : activity.selectedFiles) {
            FileItem item = (FileItem) selected;
            // The id is the click time plus the number of files locked so far. For example,
            // now=1000 gives 1000.flock and then 1001.flock. A failed move does not add to the
            // count, so the next file gets the same id.
            String fileId = (now + locked) + ".flock";
            String lockedPath = StorageUtils.findStorageRootFor(item.getPath()) + "/.valtavio/" + fileId;
            long size = item.getSize();
            if (!FileOps.moveFile(item.getPath(), lockedPath)) continue;
            ContentValues values = new ContentValues();
            values.put("fileid", fileId);
            values.put("filepath", item.getPath());
            values.put("lockedfilepath", lockedPath);
            values.put("foldername", folder);
            values.put("filename", item.getName());
            // Every file in one batch gets the same click time.
            values.put("datestring", String.valueOf(now));
            values.put("filesize", size);
            values.put("thumbnailpath", "");
            // The duration is read from the file at its locked path after the move. Files that are
            // not videos store an empty string.
            values.put("duration", FileOps.isVideoFile(item.getName()) ? StorageUtils.getVideoDuration(lockedPath, true) : "");
            database.insertRow(values, "lockedfiles");
            locked++;
        }
        Toast.makeText(activity, R.string.successfully_saved, Toast.LENGTH_SHORT).show();
        activity.selectedFiles.clear();
        activity.started = false;
        activity.setResult(7890);
        activity.finish();
    }
}
