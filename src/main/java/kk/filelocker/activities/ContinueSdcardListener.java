/*
 * Used by both locked-contents screens. On OK it calls FileListController.keepOpen on that screen
 * and then opens the system folder-tree picker. The result returns to that activity's
 * onActivityResult with request code 42.
 */
package kk.filelocker.activities;

import android.app.Activity;
import android.content.Intent;

import kk.androidutils.InstanceMessageUtils;

/** Opens the folder picker again, for the SD card's root (request 42). */
class ContinueSdcardListener implements InstanceMessageUtils.OkClickListener {

    private final Activity activity;

    ContinueSdcardListener(LockedContentsActivity activity) {
        this.activity = activity;
    }

    ContinueSdcardListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // Called before the picker starts, so it has already run when the screen pauses for the
        // picker.
        FileListController.keepOpen(activity);
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }
}
