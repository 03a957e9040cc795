/*
 * Provides the pattern-lock login screen as a subclass of LockPatternActivity. Other screens start
 * it with ACTION_COMPARE_PATTERN and a saved pattern in EXTRA_PATTERN. This class adds theming, an
 * orientation-dependent split layout, a menu, and patternSuccess, which opens
 * LockedContentsActivity. The menu reuses the login menu but retitles the pattern entry as number
 * lock; choosing it opens LoginActivity with the fromPatternLock extra, so that screen offers a
 * way back here.
 */
package kk.filelocker.commonui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kk.android.lockpattern.LockPatternActivity;

import inno.filelocker.R;

import kk.androidutils.StoreUtils;
import kk.filelocker.activities.LockedContentsActivity;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import valtavio.commonutils.DeviceUtils;

public class LoginPatternActivity extends LockPatternActivity {

    private SharedPreferences preferences;
    private ImageView logoImage;
    private MenuItem numberLockItem;
    /**
     * deviceSize and displayMetrics are refreshed by updateLayout but not read anywhere else in
     * this class.
     */
    private int deviceSize;
    private DisplayMetrics displayMetrics;
    private LinearLayout fullContainer;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;

    /**
     * Unlike the number screen there are no keys to size. Landscape puts both containers side by
     * side, each full height and content width; portrait stacks them full width at content height.
     */
    private void updateLayout() {
        deviceSize = StorageUtils.getDpiScale(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (DeviceUtils.isLandscape()) {
            fullContainer.setOrientation(LinearLayout.HORIZONTAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            fullContainer.setOrientation(LinearLayout.VERTICAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * The dialog's only button is OK, handled by ForgotPatternOkListener.
     */
    private void showForgotPatternDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Info));
        builder.setMessage(getString(R.string.forgot_pattern_msg));
        builder.setPositiveButton(getString(R.string.Ok), new ForgotPatternOkListener(this));

        builder.create();
        builder.show();
    }

    /**
     * The extra makes LoginActivity show its pattern-lock entry. overridePendingTransition must
     * follow startActivity to apply to this transition, and finish keeps the pattern screen off
     * the back stack.
     */
    final void openNumberLock() {
        Intent i = new Intent(this,LoginActivity.class);
        i.putExtra("fromPatternLock",true);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
        finish();
    }

    /**
     * Rearranges the containers before passing the change to the superclass, the reverse of the
     * order on the other screens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        updateLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * No setContentView is called here, so the views found right after super.onCreate come from
     * the superclass's layout. The theme is applied before that call, ahead of inflation. The
     * container background is then set to the theme colour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        super.onCreate(savedInstanceState);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        fullContainer = (LinearLayout) findViewById(R.id.full_container);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);

        fullContainer.setBackgroundColor(Theme.getThemeColor(this));
        logoImage.setImageResource(R.drawable.lock_screen_icon);
        updateLayout();
    }

    /**
     * Reuses the login menu; the action_pattern_lock item is retitled number lock, and
     * onOptionsItemSelected sends it to openNumberLock.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        numberLockItem = menu.findItem(R.id.action_pattern_lock);
        numberLockItem.setTitle(R.string.number_lock);
        return true;
    }

    /**
     * Theme opens ThemeActivity tagged "pattern_lock" and finishes; forgot shows the pattern
     * dialog. Every item returns true, whether or not it is handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                StoreUtils.openMoreApps(this);
                break;
            case R.id.action_theme:
                Intent it = new Intent(this,ThemeActivity.class);
                it.putExtra("activity","pattern_lock");
                startActivity(it);
                finish();
                break;
            case R.id.action_pattern_lock:
                openNumberLock();
                break;
            case R.id.action_forget_bin:
                showForgotPatternDialog();
                break;
            case R.id.action_share:
                StoreUtils.shareThisAppLink(this,getString(R.string.share_app_msg));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, InfoActivity.class));
                break;
        }
        return true;
    }

    /**
     * Overrides the superclass's success hook: it opens the locked contents and finishes, so the
     * pattern screen is not left behind, and returns true to the caller.
     */
    @Override
    public boolean patternSuccess() {
        startActivity(new Intent(this, LockedContentsActivity.class));
        finish();
        return true;
    }
}
