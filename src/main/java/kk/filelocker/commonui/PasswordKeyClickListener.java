package kk.filelocker.commonui;

import android.view.View;

/** A key of the PIN change (its tag is 1 to 12): 1-9 and 11 type 9, ..., 0 (up to 8 digits), 10 erases, 12 takes the entry. */
class PasswordKeyClickListener implements View.OnClickListener {

    private final PasswordChangeActivity activity;

    PasswordKeyClickListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int key = (Integer) view.getTag();
        if (key == 12) {
            activity.handleEntry();
            return;
        }
        if (key == 10) {
            if (activity.input.length() > 0) activity.input = activity.input.substring(0, activity.input.length() - 1);
        } else if (activity.input.length() < 8) {
            activity.input += key == 11 ? 0 : key;
        }
        activity.passwordInput.setText(activity.input);
    }
}
