package kk.filelocker.activities;

import android.content.Intent;
import android.view.View;

import kk.filelock.FileSelectorActivity;
import valtavio.commonutils.StorageUtils;

/** Adds files with no folder: the file selector, or with several storages the storage list first. */
class AddFilesClickListener implements View.OnClickListener {

    private final LockedContentsActivity activity;

    AddFilesClickListener(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fabMenu.close(false);
        activity.visible = false;
        Class<?> screen = StorageUtils.getStorageRoots().length == 1 ? FileSelectorActivity.class : DirectorySelectorActivity.class;
        activity.startActivityForResult(new Intent(activity, screen), 0);
    }
}
