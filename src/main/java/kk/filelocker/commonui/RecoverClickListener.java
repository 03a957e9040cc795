/*
 * Starts RecoverOldFilesActivity from the image recovery screen.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.view.View;

import kk.filelock.RecoverOldFilesActivity;

/** Opens the recovery of the files locked before a reinstall. */
class RecoverClickListener implements View.OnClickListener {

    private final ImageRecoveryActivity activity;

    RecoverClickListener(ImageRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This is a plain start with no request code, and this screen is not finished here.
        activity.startActivity(new Intent(activity, RecoverOldFilesActivity.class));
    }
}
