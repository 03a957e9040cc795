package kk.filelock;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Iterator;

import app.scan.ChecksumFileScanTask;
import app.scan.ProgressiveFileScanTask;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;

/**
 * Shows the files of the type checked in the filter dialog: photos and videos are searched for
 * over every storage root (app.scan), music in the folder on screen; all files is the folder again.
 */
class FilterClickListener implements DialogInterface.OnClickListener {

    private final FileSelectorActivity activity;

    FilterClickListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int type = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        if (type == 1) {
            new ProgressiveFileScanTask(activity, activity.scanResults, activity.preferences).execute();
            return;
        }
        if (type == 2) {
            new ChecksumFileScanTask(activity, activity.scanResults, activity.preferences).execute();
            return;
        }
        activity.setScanning(false);
        if (type <= 0) return;
        for (Iterator iterator = activity.files.iterator(); iterator.hasNext(); ) {
            FileItem item = (FileItem) iterator.next();
            String name = item.getName();
            boolean keep = !item.isFile() || (type == 1 && FileOps.isImageFile(name))
                    || (type == 2 && FileOps.isVideoFile(name)) || (type == 3 && FileOps.isAudioFile(name));
            if (!keep) iterator.remove();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
