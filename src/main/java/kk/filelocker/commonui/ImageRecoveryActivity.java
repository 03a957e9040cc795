/*
 * Shows a screen with two buttons, one handled by NewUserClickListener and one by
 * RecoverClickListener, inside a split layout whose arrangement follows the device orientation.
 * onCreate applies the saved theme, inflates the view and finds the containers, then calls
 * updateLayout once; onConfigurationChanged calls it again on later configuration changes.
 * openLoginScreen is package-visible, so code elsewhere in the package can use it to move on to
 * whichever login screen the "locktype" preference selects. The options menu reuses the login
 * menu, with its pattern and forgot entries hidden.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import inno.filelocker.R;

import kk.androidutils.StoreUtils;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.Theme;
import valtavio.commonutils.DeviceUtils;

public class ImageRecoveryActivity extends ToolbarActivity {

    /**
     * Default shared preferences, read once in onCreate. They are passed to Theme.applyTheme there
     * and later read by openLoginScreen for "locktype".
     */
    private SharedPreferences preferences;
    /**
     * Looked up in onCreateOptionsMenu only so the item can be hidden there.
     */
    private MenuItem patternLockItem;
    private MenuItem forgetBinItem;
    private LinearLayout fullContainer;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    private LinearLayout newUserButton;
    private LinearLayout recoverButton;
    /**
     * Scale bucket from StorageUtils.getDpiScale, refreshed by every updateLayout call; nothing
     * else in this class reads it.
     */
    private int deviceSize;

    /**
     * Chooses the pattern screen only when "locktype" equals the enable string. Any other value,
     * including the disable default used when the key is absent, goes to the number-key
     * LoginActivity. The saved pattern is passed with request code 2, and finish() runs in both
     * branches, so this screen leaves the back stack whichever way login goes.
     */
    final void openLoginScreen() {
        if (preferences.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable))) {
            char[] K = FileOps.loadPattern(this);
            Intent ipat = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
            ipat.putExtra(LoginPatternActivity.EXTRA_PATTERN, K);
            startActivityForResult(ipat, 2);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /**
     * In landscape the containers sit side by side, the top one matching the parent in both
     * directions and the bottom one full height but only as wide as its content. In portrait they
     * are stacked, each full width and content height.
     */
    private void updateLayout() {
        deviceSize = StorageUtils.getDpiScale(this);

        if (DeviceUtils.isLandscape()) {
            fullContainer.setOrientation(LinearLayout.HORIZONTAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            fullContainer.setOrientation(LinearLayout.VERTICAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The params were edited in place rather than through setLayoutParams, so this call is
        // what makes the new sizes take effect.
        fullContainer.requestLayout();
    }

    /**
     * Runs when the activity handles a configuration change itself, so the orientation-dependent
     * arrangement is applied again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * updateLayout reads the three container fields, so it can only run after the findViewById
     * calls that set them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.image_recovery_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        setTitle("");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);
        fullContainer = (LinearLayout) findViewById(R.id.full_container);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        newUserButton = (LinearLayout) findViewById(R.id.new_user_but);
        recoverButton = (LinearLayout) findViewById(R.id.recover_but);
        updateLayout();

        newUserButton.setOnClickListener(new NewUserClickListener(this));
        recoverButton.setOnClickListener(new RecoverClickListener(this));

    }

    /**
     * Both entries are hidden, leaving the rest of the shared login menu, such as share and about.
     * Returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        patternLockItem = menu.findItem(R.id.action_pattern_lock);
        forgetBinItem = menu.findItem(R.id.action_forget_bin);
        patternLockItem.setVisible(false);
        forgetBinItem.setVisible(false);
        return true;
    }

    /**
     * Home opens the store's more-apps page, share sends the app link with the share message, and
     * about opens InfoActivity. Every item, handled or not, is reported as consumed by returning
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                StoreUtils.openMoreApps(this);
                break;
            case R.id.action_share:
                StoreUtils.shareThisAppLink(this, getString(R.string.share_app_msg));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, InfoActivity.class));
                break;
        }
        return true;
    }
}
