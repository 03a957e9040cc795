package kk.filelocker.commonui;

import android.view.View;

/**
 * A key of the PIN login (its tag is 1 to 12): 1-9 and 11 type 9, ..., 0 (up to 8 digits). With
 * a PIN stored, key 10 quits and key 12 erases, and the PIN is checked once it is as long as the
 * stored one; while a PIN is being made, key 10 erases and key 12 takes a PIN of 4 to 8 digits.
 */
class KeyButtonClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    KeyButtonClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int key = (Integer) view.getTag();
        String entered = activity.enteredPassword;
        if (key <= 9 || key == 11) {
            if (entered.length() < 8) entered += key == 11 ? 0 : key;
        } else if (key == 10 && activity.passwordSet) {
            activity.onBackPressed();
            return;
        } else if (key == 12 && !activity.passwordSet) {
            if (entered.length() >= 4) activity.submitPassword();
            return;
        } else if (entered.length() > 0) {
            entered = entered.substring(0, entered.length() - 1);
        }
        activity.enteredPassword = entered;
        activity.passwordField.setText(entered);
        if (activity.passwordSet && entered.length() == activity.storedPassword.length()) {
            activity.submitPassword();
        }
    }
}
