/*
 * Hosts one settings screen inside R.id.content_frame, and the launching intent picks which one. A
 * "from" extra goes straight to the intruder selfie fragment; otherwise the serializable "type"
 * extra chooses general, lock, break-in alert or secret door settings. While the intruder fragment
 * is visible, back presses first close its full image, or swap in the break-in alert fragment. The
 * inherited finishOnPause flag makes the screen finish with result 1234 whenever it is paused,
 * unless the toolbar home button cleared it first, and onStart sets it again. Camera permission
 * results are passed on to the break-in alert fragment.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import valtavio.commonutils.FontHolder;
import kk.filelock.BaseActivity;
import kk.filelock.MainActivity;

public class IndividualSettingActivity extends BaseActivity {

    private TextView titleView;
    private Intent intent;
    /**
     * Kept as fields so onBackPressed can read the intruder fragment's state, and so permission
     * results reach whichever break-in alert fragment is current.
     */
    public IntruderSelfieFragment settingsFragment;
    public BreakInAlertFragment breakAlertFragment;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the code this activity's own onPause sets when it closes itself, so a child that
        // closed that way makes this screen close too and pass the same code further up.
        if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (settingsFragment != null && settingsFragment.visible) {
            if (settingsFragment.showingFullImage) {
                settingsFragment.hideFullImage();
                return;
            } else if (!intent.hasExtra("from")) {
                breakAlertFragment = new BreakInAlertFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, breakAlertFragment).commit();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with this theme.
        setTheme(R.style.individual_settings_theme);
        intent = getIntent();

        setContentView(R.layout.settings_individual_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setTypeface(FontHolder.getTypeface());

        setupActionBar(getSupportActionBar());
        titleView.setText(getIntent().getStringExtra("title"));

        Fragment fragment;

        if (intent.hasExtra("from")) {
            settingsFragment = new IntruderSelfieFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
        } else {

            // Without a "from" extra the caller must supply a MainActivity.SettingType under
            // "type"; each case replaces the content frame with the matching fragment.
            MainActivity.SettingType type = (MainActivity.SettingType) intent.getSerializableExtra("type");

            FragmentTransaction fragmentTransaction;

            switch (type) {
                case GENERAL:
                    fragment = new GeneralSettingsFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                    break;

                case PIN:
                    fragment = new LockSettingsFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                    break;

                case BREAK_ALERT:
                    breakAlertFragment = new BreakInAlertFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, breakAlertFragment).commit();
                    break;

                case SECRET_DOOR:
                    fragment = new SecretDoorSettingsFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Cleared so the pause caused by leaving through home does not set result 1234, which
            // would make the caller close as well.
            finishOnPause = false;
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause with the flag set, such as switching to another app, closes this screen and
        // reports 1234 to the caller; the flag is then set again.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onRequestPermissionsResult(int, java.lang.String[],
     * int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2909) {
            // An empty grant array, as when the request is cancelled, falls to the denied branch;
            // nothing is forwarded if no break-in alert fragment was created.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Logger.i("Permission Granted");
                if (breakAlertFragment != null)
                    breakAlertFragment.onCameraGranted();
            } else {
                // Permission Denied
                Logger.i("Permission Denied");
                if (breakAlertFragment != null)
                    breakAlertFragment.onCameraDenied();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, so a cleared flag covers only the pause that follows the home
        // button.
        finishOnPause = true;
    }
}
