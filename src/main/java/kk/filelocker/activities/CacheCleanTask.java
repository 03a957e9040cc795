package kk.filelocker.activities;

import java.io.File;

import valtavio.commonutils.StorageUtils;

/** Removes the shared copies once the home screen is gone. */
class CacheCleanTask extends Thread {

    CacheCleanTask(LockedContentsActivity activity) {
    }

    @Override
    public void run() {
        File[] copies = new File(StorageUtils.shareDir).listFiles();
        if (copies == null) return;
        for (File copy : copies) copy.delete();
    }
}
