package kk.filelocker.activities;

import android.content.Intent;

import kk.filelocker.commonui.RecoveryEmailActivity;

/** On the first run, asks for the recovery mail. */
class RecoveryMailRunnable implements Runnable {

    private final LockedContentsActivity activity;

    RecoveryMailRunnable(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.visible = false;
        activity.startActivity(new Intent(activity, RecoveryEmailActivity.class));
    }
}
