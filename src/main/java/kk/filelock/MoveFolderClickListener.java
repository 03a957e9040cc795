/*
 * Called when a folder is picked in the dialog. The index which selects the name in folders. That
 * name is written to the lockedfiles row of the image at the viewer's position, matched by label,
 * and is also copied into the in-memory record's dataDir. Only the database and the record change;
 * the locked file stays where it is.
 */
package kk.filelock;

import android.content.DialogInterface;

import kk.appinfo.AppRecord;

/** Moves the image on screen to the chosen folder (its row's folder name). */
class MoveFolderClickListener implements DialogInterface.OnClickListener {

    private final ImageViewerActivity activity;
    private final CharSequence[] folders;

    MoveFolderClickListener(ImageViewerActivity activity, CharSequence[] folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppRecord record = (AppRecord) activity.images.get(activity.position);
        activity.helper.updateFolderName(folders[which].toString(), record.getLabel(), "lockedfiles");
        record.setDataDir(folders[which].toString());
    }
}
