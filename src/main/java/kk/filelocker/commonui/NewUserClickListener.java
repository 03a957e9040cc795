package kk.filelocker.commonui;

import android.view.View;

/** A new user goes on to the login, where the first PIN is made. */
class NewUserClickListener implements View.OnClickListener {

    private final ImageRecoveryActivity activity;

    NewUserClickListener(ImageRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openLoginScreen();
    }
}
