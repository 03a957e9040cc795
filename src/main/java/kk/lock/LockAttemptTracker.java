package kk.lock;

import android.app.Activity;
import android.content.Context;

import valtavio.commonutils.PasswordAttempts;

/**
 * The lockout after wrong PINs or patterns as the newer lockout screen reads it, kept in the PIN
 * login's store (PasswordAttempts, files/PasswordAttempts). Its level is the one whose delay runs
 * now, which PasswordAttempts keeps as the previous level.
 */
public class LockAttemptTracker {

    public enum LockLevel {NORMAL, MEDIUM, HIGH, VERY_HIGH}

    private PasswordAttempts attempts = new PasswordAttempts();

    public LockAttemptTracker load(Context context) {
        LockAttemptTracker tracker = new LockAttemptTracker();
        tracker.attempts = attempts.load((Activity) context);
        return tracker;
    }

    public long getLastAttemptTime() {
        return attempts.getLastUpdated();
    }

    public LockLevel getLevel() {
        return LockLevel.valueOf(attempts.getPreviousLevel().name());
    }

    public int getNormalDelay() {
        return 20000;
    }

    public int getMediumDelay() {
        return 40000;
    }

    public int getHighDelay() {
        return 60000;
    }

    public int getVeryHighDelay() {
        return 120000;
    }

    public String formatRemaining(long millis) {
        return attempts.formatDuration(millis);
    }

    public int getAttemptCount() {
        return attempts.getTotalAttempts();
    }

    public String getWaitText() {
        return attempts.getLockoutText();
    }
}
