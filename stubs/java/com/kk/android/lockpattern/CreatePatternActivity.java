/*
 * Stand-in for the lock-pattern module (com.kk.android.lockpattern), which is not to be had: the
 * screen that creates a pattern (drawn twice) and returns it as EXTRA_PATTERN.
 */
package com.kk.android.lockpattern;

public class CreatePatternActivity extends LockPatternActivity {

    @Override
    protected boolean isCreating() {
        return true;
    }
}
