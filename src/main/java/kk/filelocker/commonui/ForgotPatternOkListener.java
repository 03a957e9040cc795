/*
 * Dialog listener that moves the pattern login over to its PIN login through openNumberLock.
 */
package kk.filelocker.commonui;

import android.content.DialogInterface;

/** A forgotten pattern: the PIN login opens instead. */
class ForgotPatternOkListener implements DialogInterface.OnClickListener {

    private final LoginPatternActivity activity;

    ForgotPatternOkListener(LoginPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the pressed button is read.
        activity.openNumberLock();
    }
}
