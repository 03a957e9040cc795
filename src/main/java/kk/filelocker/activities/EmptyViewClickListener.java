package kk.filelocker.activities;

import android.view.View;

/** A tap on the empty folder's image opens the file selector for this folder. */
class EmptyViewClickListener implements View.OnClickListener {

    private final LockedContentsFolderActivity activity;

    EmptyViewClickListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.addFiles();
    }
}
