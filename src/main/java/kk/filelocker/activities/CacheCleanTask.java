package kk.filelocker.activities;

import java.io.File;

import valtavio.commonutils.FolderCleaner;
import valtavio.commonutils.StorageUtils;

/** Removes the shared copies once the home screen is gone. */
class CacheCleanTask extends Thread {

    CacheCleanTask(LockedContentsActivity activity) {
    }

    @Override
    public void run() {
        new FolderCleaner().clean(new File(StorageUtils.shareDir));
    }
}
