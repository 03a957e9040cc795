package kk.filelocker.activities;

/** Brings in the folder screen's add button after the screen has shown. */
class ShowFabRunnable implements Runnable {

    private final LockedContentsFolderActivity activity;

    ShowFabRunnable(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.selectionMode) activity.fab.show(true);
    }
}
