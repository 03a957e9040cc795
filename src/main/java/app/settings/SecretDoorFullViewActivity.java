/*
 * Shows one secret door screen chosen by the serializable "type" extra, placing the matching
 * fragment into R.id.content_frame. The "fromSettings" extra turns on secret mode, which keeps the
 * toolbar visible and is handed to the empty-gallery and loading fragments; the force-close
 * fragment gets no mode. A pause finishes the activity with result 1234 unless the home button
 * cleared finishOnPause first, and onStart sets the flag again.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import kk.filelock.BaseActivity;

public class SecretDoorFullViewActivity extends BaseActivity {

    /**
     * Values a caller puts under the "type" extra, one for each fragment in the switch below.
     */
    public enum ScreenType {
        EMPTY_GALLERY_SCREEN, LOADING_SCREEN, FORCE_CLOSE_ALERT
    }

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        ScreenType type = (ScreenType) intent.getSerializableExtra("type");
        // Defaults to false, so a launch without this extra hides the toolbar and gives the
        // fragments non-secret mode.
        boolean secretMode = intent.getBooleanExtra("fromSettings", false);
        setContentView(R.layout.settings_secret_door_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        setupActionBar(bar);
        // The title comes from the "title" extra and is set through the action bar, since this
        // layout has no separate title view here.
        setTitle(getIntent().getStringExtra("title"));

        if (!secretMode) {
            toolbar.setVisibility(View.GONE);
        }

        FragmentTransaction fragmentTransaction;
        Fragment fragment;

        switch (type) {
            case EMPTY_GALLERY_SCREEN:
                fragment = new SecretDoorEmptyGalleryFragment();
                ((SecretDoorEmptyGalleryFragment) fragment).setSecretMode(secretMode);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                break;

            case LOADING_SCREEN:
                fragment = new SecretDoorLoadingScreenFragment();
                ((SecretDoorLoadingScreenFragment) fragment).setSecretMode(secretMode);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                break;

            case FORCE_CLOSE_ALERT:
                fragment = new SecretDoorForceCloseFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                break;
        }

        Logger.i("secret door  - successfully opened :: " + type.name());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Cleared so leaving through home does not report 1234 and close the caller too.
            finishOnPause = false;
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on each start, so only the pause right after the home button is exempt from
        // finishing.
        finishOnPause = true;
    }
}
