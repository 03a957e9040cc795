package kk.filelock;

import android.view.View;

/** Scrolls the crumbs to the last one, the folder on screen. */
class BreadcrumbScrollRunnable implements Runnable {

    private final FileSelectorActivity activity;

    BreadcrumbScrollRunnable(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.folderIndicator.fullScroll(View.FOCUS_RIGHT);
    }
}
