package kk.filelock;

import android.content.Intent;

import kk.androidutils.InstanceMessageUtils;

/** Opens the folder picker again, for the SD card's root (request 42). */
class SdCardRequiredListener implements InstanceMessageUtils.OkClickListener {

    private final FileSelectorActivity activity;

    SdCardRequiredListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.started = false;
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }
}
