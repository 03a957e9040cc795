package kk.filelock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import inno.filelocker.R;
import valtavio.commonutils.Theme;

/**
 * Base of the locker's screens. A screen that pauses while finishOnPause is set closes itself with
 * result 1234, which closes the chain back to the login; a screen clears the flag before it opens
 * a child screen or a system dialog, so that the pause this brings does not close it.
 */
public class BaseActivity extends AppCompatActivity {

    /** The app's default preferences. */
    public SharedPreferences preferences;
    public boolean finishOnPause = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        super.onCreate(savedInstanceState);
    }

    /** Up arrow on; a screen whose toolbar holds topbar_title shows its title there, not in the bar. */
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(findViewById(R.id.topbar_title) == null);
    }
}
