package base;

import android.content.Intent;

/**
 * Base of the newer start screens. While the lock is enabled, a screen that pauses closes with
 * result 1234, as the locker's screens do; a screen disables it before it opens a system screen.
 */
public class BaseActivity extends u2.BaseActivity {

    private boolean lockEnabled = true;

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    /** Whether the screen loads its ads when it shows again: the ad stand-in loads none. */
    public void shouldLoadAds(boolean load) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        lockEnabled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lockEnabled && !isFinishing()) {
            setResult(1234, new Intent());
            finish();
        }
    }
}
