package kk.filelock;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Iterator;

import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;

/** Shows the folder's files of the type checked in the filter dialog: all, photos, videos or music. */
class FilterClickListener implements DialogInterface.OnClickListener {

    private final FileSelectorActivity activity;

    FilterClickListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int type = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        activity.refresh();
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
