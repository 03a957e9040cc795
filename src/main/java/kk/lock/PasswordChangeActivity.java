/*
 * Drives the PIN change flow on the keypad from BasePinActivity. Keys build up passcode, the done
 * button submits it through submitPasscode, and verifyPasscode moves through the steps. Step 1 must
 * match the stored PIN; in step 2 the new PIN is entered twice and, when both entries match, saved
 * through PasswordStore with the time of the change. Dots in passcodeDisplay track the length of
 * passcode one key at a time. An interstitial shown on creation sets skipResumeLock, so the next
 * resume leaves the lock off.
 */
package kk.lock;

import inno.filelocker.R;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import kotlin.Unit;

import utils.AnimationUtils;

import helpers.AppUtils;

import security.PasswordStore;

import ads.AdUtils;

public final class PasswordChangeActivity extends BasePinActivity {
    private String passcode = "";
    private String storedPasscode = "";
    private String confirmPasscode = "";
    /**
     * Step is 1 while the current PIN is checked and 2 while the new one is entered and confirmed;
     * nothing else sets it.
     */
    private int step;
    private boolean skipResumeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarIconGone(getSupportActionBar());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("PIN change");
        }
        storedPasscode = PasswordStore.INSTANCE.getPassword();
        getBinding().promptText.setText(getString(R.string.enter_your_passcode));

        step = 1;
        getKeyBackgrounds()[9] = R.drawable.circle_bottom_left;
        getKeyBackgrounds()[11] = R.drawable.circle_bottom_right;
        setupKeypad();


        getBinding().doneButton.setOnClickListener(v -> submitPasscode());

        setOnKeyClick(value -> {
            // Keys 1 to 9 add their digit and key 11 adds 0. A digit is refused with a shake once
            // passcode holds more than 8 characters, so at most 9 are kept.
            int key = value;
            switch (key) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    if (passcode.length() > 8) {
                        AnimationUtils.shake(getBinding().passcodeDisplay, 500L, new DecelerateInterpolator(), null, 4, null);
                        // Returns early, so updateDots is not called for a refused key.
                        return Unit.INSTANCE;
                    } else {
                        passcode = passcode + (key == 11 ? "0" : String.valueOf(key));
                    }
                    break;

                case 12: // Backspace
                    if (passcode.length() > 0) {
                        passcode = passcode.substring(0, passcode.length() - 1);
                    }
                    break;
                case 10: // Exit
                    backPressed();
                    break;
            }
            // Runs after every key, including exit and unlisted keys, for which it changes
            // nothing.
            updateDots();
            return Unit.INSTANCE;
        });

        skipResumeLock = AdUtils.INSTANCE.showInterstitial(this);
    }

    private void submitPasscode() {
        // Submissions of 3 digits or fewer are discarded without a message, and 9 digits only
        // shake, so only 4 to 8 digits reach verifyPasscode.
        if (passcode.length() <= 3) {
            passcode = "";
            updateDots();
            if (step == 2) {
                getBinding().promptText.setText(getString(R.string.re_enter_passcode));
            }
            return;
        }
        if (passcode.length() > 8) {
            AnimationUtils.shake(getBinding().passcodeDisplay, 500L, new DecelerateInterpolator(), null, 4, null);
            return;
        }
        verifyPasscode();
    }

    /**
     * Adds or removes at most one dot per call, so it relies on each key changing the length by
     * one. An empty passcode clears all dots at once, which covers the resets in verifyPasscode.
     */
    private void updateDots() {
        if (passcode.length() == 0) {
            getBinding().passcodeDisplay.removeAllViews();
        } else if (passcode.length() > getBinding().passcodeDisplay.getChildCount()) {
            ImageView newChild = new ImageView(this);
            newChild.setImageResource(R.drawable.circle_pin);
            newChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            getBinding().passcodeDisplay.addView(newChild);
        } else if (passcode.length() < getBinding().passcodeDisplay.getChildCount()) {
            getBinding().passcodeDisplay.removeViewAt(getBinding().passcodeDisplay.getChildCount() - 1);
        }
    }

    private void verifyPasscode() {
        // A correct current PIN advances to step 2; a wrong one in step 1 falls to the final else
        // and asks again.
        if (Objects.equals(storedPasscode, passcode) && step == 1) {
            step++;
            getBinding().promptText.setText(getString(R.string.re_enter_passcode));
            passcode = "";
            updateDots();
            return;
        }
        if (step == 2) {
            // The first step-2 submission is kept as confirmPasscode, and the keypad clears for
            // the second entry.
            if (confirmPasscode.length() == 0) {
                confirmPasscode = passcode;
                passcode = "";
                updateDots();
                getBinding().promptText.setText(getString(R.string.pins_do_not_match_please_try_again));
                return;
            }
            if (Objects.equals(confirmPasscode, passcode)) {
                // Save the new passcode with the time of the change

                String currentDate = DateFormat.getDateTimeInstance().format(new Date());
                // The old password is cleared before the new one is saved with a localized
                // date-time string of the change.
                PasswordStore.INSTANCE.clearPassword();
                PasswordStore.INSTANCE.savePassword(passcode, currentDate);
                AppUtils.showText(this, getString(R.string.pin_changed_successfully));
                finish();
            } else {
                // Entries differ: start the new passcode over
                AppUtils.showText(this, getString(R.string.pin_mismatched_please_try_again));
                // Both entries are reset, so a mismatch restarts the new PIN from its first entry,
                // not only the confirmation.
                confirmPasscode = "";
                passcode = "";
                updateDots();
                getBinding().promptText.setText(getString(R.string.re_enter_passcode));
            }
        } else {
            passcode = "";
            updateDots();
            getBinding().promptText.setText(getString(R.string.previous_pin_was_incorrect));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock stays off for one resume after an interstitial, and then normal locking
        // returns.
        setLockEnabled(!skipResumeLock);
        skipResumeLock = false;
    }
}
