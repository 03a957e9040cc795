/*
 * Holds the user on a countdown screen after repeated wrong unlock attempts, then returns to the
 * pattern or PIN login. The saved LockAttemptTracker supplies the last attempt time and a lock
 * level; that level's delay, minus the time already elapsed, sets the remaining wait. A
 * CountDownTimer shows the wait each second, and when it finishes it starts the login with
 * fromLoginAttempt set and closes this screen. Back presses are swallowed, and a forgot button
 * offers password recovery when a recovery email is stored.
 */
package kk.lock;

import inno.filelocker.R;
import kk.filelock.LoginActivity;
import kk.filelock.LoginPatternActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.kk.android.lockpattern.LockPatternActivity;

import helpers.AppUtils;

import databinding.AttemptBinding;

import base.BaseActivity;

import security.LayoutUtils;
import security.PatternStore;
import security.PasswordStore;

import ads.TypefaceLoader;
import ads.AdUtils;

public final class PasswordAttemptActivity extends BaseActivity {

    private AttemptBinding binding;
    private LockAttemptTracker attemptTracker = new LockAttemptTracker();
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AttemptBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.timerText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        binding.messageText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());

        // The banner width is the screen width divided by 1.1 and truncated, so 1080 px gives 981.
        int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / 1.1f);
        AdUtils.INSTANCE.loadBanner(this, binding.adContainer, adWidth);
        
        // load returns the stored tracker, which replaces the empty one made at field
        // initialization; the timer and the message both read from it.
        attemptTracker = attemptTracker.load(this);
        // This value starts as the time elapsed since the last attempt. Each level then turns it
        // into delay minus elapsed, so a 30000 ms delay with 12000 ms elapsed leaves 18000. With a
        // null level it stays the elapsed time.
        long currentValue = System.currentTimeMillis() - attemptTracker.getLastAttemptTime();
        LockAttemptTracker.LockLevel level = attemptTracker.getLevel();
        if (level != null) {
            switch (level) {
                case NORMAL:
                    currentValue = attemptTracker.getNormalDelay() - currentValue;
                    break;
                case MEDIUM:
                    currentValue = attemptTracker.getMediumDelay() - currentValue;
                    break;
                case HIGH:
                    currentValue = attemptTracker.getHighDelay() - currentValue;
                    break;
                case VERY_HIGH:
                    currentValue = attemptTracker.getVeryHighDelay() - currentValue;
                    break;
            }
        }

        binding.forgotButton.setOnClickListener(v -> {
            String recoveryEmail = PatternStore.getRecoveryEmail(PasswordAttemptActivity.this);
            // With no recovery email stored, only an alert is shown. Otherwise the lock is turned
            // off and the recovery screen gets the stored password as its password extra.
            if (recoveryEmail.length() == 0) {
                String title = getString(R.string.attention);
                String message = getString(R.string.no_recovery_email);
                AppUtils.showAlert(this, title, message);
            } else {
                setLockEnabled(false);
                Intent intent = new Intent(PasswordAttemptActivity.this, PasswordRecoverySendActivity.class);
                intent.putExtra("password", PasswordStore.INSTANCE.getPassword());
                startActivity(intent);
            }
        });
        // The extra second lets the first tick show the full remaining time: 18000 ms runs for
        // 19000 ms. If the wait has already passed, the total is under one second and the timer
        // finishes quickly.
        countDownTimer = new CountDownTimer(currentValue + 1000, 1000) {
            @Override
            public void onTick(long remainingMillis) {
                binding.timerText.setText(attemptTracker.formatRemaining(remainingMillis));
            }

            @Override
            public void onFinish() {
                Intent intent;
                if (PatternStore.isPatternEnabled(PasswordAttemptActivity.this)) {
                    //PATTERN
                    intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, PasswordAttemptActivity.this, LoginPatternActivity.class);
                    intent.putExtra(LockPatternActivity.EXTRA_PATTERN, LayoutUtils.getPattern(PasswordAttemptActivity.this));
                    intent.putExtra("fromLoginAttempt", true);
                    startActivity(intent);

                } else {
                    //PIN
                    intent = new Intent(PasswordAttemptActivity.this, LoginActivity.class);
                    intent.putExtra("fromLoginAttempt", true);
                    startActivity(intent);
                }

                finish();
            }
        };
        countDownTimer.start();

        // A wait text longer than two characters is labelled minutes, otherwise seconds.
        String text = "That's " + attemptTracker.getAttemptCount() + " incorrect entries in a row.\nPlease wait " + attemptTracker.getWaitText() + (attemptTracker.getWaitText().length() > 2 ? " minutes" : " seconds") + " before you try again.\n(We do this for security purpose.)";
        binding.messageText.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Left empty so that back cannot skip the wait.
     */
    @Override
    public void backPressed() {
    }
}
