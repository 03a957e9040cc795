/*
 * When the forgot-PIN dialog is confirmed, starts SendPasswordTask with the login screen's
 * preferences and stored PIN.
 */
package kk.filelocker.commonui;

import android.content.DialogInterface;

import kk.filelock.SendPasswordTask;

/** Mails the stored PIN to the recovery mail. */
class ForgotPasswordConfirmListener implements DialogInterface.OnClickListener {

    private final LoginActivity activity;

    ForgotPasswordConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new task is built on each click, and the pressed button is not checked.
        new SendPasswordTask(activity, activity.preferences, activity.storedPassword).execute();
    }
}
