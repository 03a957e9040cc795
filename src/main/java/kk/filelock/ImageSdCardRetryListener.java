package kk.filelock;

import android.content.Intent;

import kk.androidutils.InstanceMessageUtils;

/** Opens the folder picker again, for the SD card's root (request 42). */
class ImageSdCardRetryListener implements InstanceMessageUtils.OkClickListener {

    private final ImageViewerActivity activity;

    ImageSdCardRetryListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.started = false;
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }
}
