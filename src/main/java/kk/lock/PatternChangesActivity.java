/*
 * Reuses the pattern creation screen to change the pattern, with a theme, a title, the app icon
 * and a colored ad container. Any pause after resume finishes it with result code 1234 and an
 * empty Intent. The one exception is a single pause after showInterstitial returned true in
 * onCreate.
 */
package kk.lock;

import inno.filelocker.R;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.kk.android.lockpattern.CreatePatternActivity;

import kk.settings.ThemeSettings;

import ads.AdUtils;

public final class PatternChangesActivity extends CreatePatternActivity {
    private boolean pendingFinish;
    private boolean wasLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeSettings.INSTANCE.applyTheme(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setActionBarIconGone(getSupportActionBar());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Pattern change");
        }
        LinearLayout adContainer = findViewById(R.id.adContainer);
        ImageView lockImg = findViewById(R.id.switchLockImg);
        adContainer.setBackgroundColor(ThemeSettings.INSTANCE.getPrimaryColor(this));
        lockImg.setImageResource(R.mipmap.app_icon);

        wasLocked = AdUtils.INSTANCE.showInterstitial(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pendingFinish = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pendingFinish) {
            setResult(1234, new Intent());
            finish();
        }
        pendingFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This overwrites the value set in onStart. It stays false once when the interstitial
        // reported true, and onPause then sets it back to true for later pauses.
        pendingFinish = !wasLocked;
        wasLocked = false;
    }
}
