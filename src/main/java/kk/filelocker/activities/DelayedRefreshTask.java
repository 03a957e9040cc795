package kk.filelocker.activities;

/** Brings in the home screen's add menu after the screen has shown. */
class DelayedRefreshTask implements Runnable {

    private final LockedContentsActivity activity;

    DelayedRefreshTask(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fabMenu.showMenuButton(true);
    }
}
