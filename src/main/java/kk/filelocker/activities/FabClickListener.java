package kk.filelocker.activities;

import android.view.View;

/** The add button opens the file selector for this folder. */
class FabClickListener implements View.OnClickListener {

    private final LockedContentsFolderActivity activity;

    FabClickListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.addFiles();
    }
}
