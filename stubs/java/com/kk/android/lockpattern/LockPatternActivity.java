/*
 * Stand-in for the lock-pattern module (com.kk.android.lockpattern), which is not to be had: the
 * pattern screen. With ACTION_COMPARE_PATTERN it compares what is drawn with EXTRA_PATTERN and calls
 * patternSuccess() or patternFailed(); with ACTION_CREATE_PATTERN it asks for a pattern of at
 * least four dots twice and returns it as EXTRA_PATTERN with RESULT_OK.
 */
package com.kk.android.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;

import inno.filelocker.R;

public class LockPatternActivity extends u2.BaseActivity {

    public static final String ACTION_CREATE_PATTERN = "com.kk.android.lockpattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.kk.android.lockpattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.kk.android.lockpattern.PATTERN";
    public static final int ERROR_WRONG_PATTERN = 1;
    private static final int MIN_DOTS = 4;

    private LockPatternView patternView;
    private TextView messageView;
    private char[] firstPattern;

    protected boolean isCreating() {
        return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockpattern_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        patternView = findViewById(R.id.lock_pattern_view);
        messageView = findViewById(R.id.lock_pattern_message);
        messageView.setText(isCreating() ? R.string.lockpattern_draw_new : R.string.lockpattern_draw);
        patternView.setOnPatternListener(pattern -> {
            patternView.clearPattern();
            if (isCreating()) {
                onPatternCreated(pattern);
            } else if (Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN))) {
                patternSuccess();
            } else {
                messageView.setText(R.string.lockpattern_wrong);
                patternFailed(ERROR_WRONG_PATTERN);
            }
        });
    }

    private void onPatternCreated(char[] pattern) {
        if (firstPattern == null) {
            if (pattern.length < MIN_DOTS) {
                messageView.setText(R.string.lockpattern_too_short);
            } else {
                firstPattern = pattern;
                messageView.setText(R.string.lockpattern_confirm);
            }
        } else if (Arrays.equals(firstPattern, pattern)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else {
            firstPattern = null;
            messageView.setText(R.string.lockpattern_mismatch);
        }
    }

    /** The drawn pattern is right. By default the screen returns RESULT_OK; true when it closed. */
    public boolean patternSuccess() {
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /** The drawn pattern is wrong. */
    public void patternFailed(int errorCode) {
    }

    /** In stealth mode the drawn path is not shown. */
    public void setStealthMode(boolean stealthMode) {
        patternView.setInStealthMode(stealthMode);
    }
}
