/*
 * Robolectric tests of the pattern login. Each test starts LoginPatternActivity with the
 * compare-pattern action and a stored pattern, draws on its grid, and then checks which activity
 * was started next and what the attempt counter holds. setUp prepares test storage, starts the app
 * process helper and grants all-files access before any activity is built. The start helpers block
 * until the UI division is visible and the pattern grid has a width above zero, so each draw lands
 * on a grid that has been laid out.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;


import com.kk.android.lockpattern.LockPatternActivity;
import com.kk.android.lockpattern.LockPatternView;

import inno.filelocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import testutil.AppProcess;
import testutil.Patterns;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.PasswordAttempts;

@RunWith(RobolectricTestRunner.class)
public class LoginPatternActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.prepare();
        AppProcess.start();
        // An external directory named storage and the all-files permission are both put in place
        // here, before any activity in these tests is built.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private LoginPatternActivity start(Intent extras) {
        // The pattern "1235" goes in as a char array extra, and the caller's extras are then
        // merged on top with putExtras, so an extra with the same key would replace it.
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LoginPatternActivity.class)
                .putExtra(LockPatternActivity.EXTRA_PATTERN, "1235".toCharArray()).putExtras(extras);
        LoginPatternActivity login = Robolectric.buildActivity(LoginPatternActivity.class, intent).setup().get();
        Ui.waitFor(() -> login.findViewById(R.id.rl_ui_division).getVisibility() == View.VISIBLE
                && login.findViewById(R.id.lock_pattern_view).getWidth() > 0);
        return login;
    }

    private LoginPatternActivity start() {
        return start(new Intent());
    }

    @Test
    public void theLoginShowsWhenTheAppComesToTheFrontAndTheRightPatternOpensTheLocker() {
        LoginPatternActivity login = start();
        // Drawing the same "1235" the intent carries must start the main locker screen and finish
        // the login.
        Patterns.draw(login.findViewById(R.id.lock_pattern_view), "1235");
        assertEquals(FileLockMainActivity.class.getName(), Ui.nextStartedClass(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void thePinLoginsMenuShowsThePatternGridAtOnce() {
        // A PIN and the pattern "1235" are both saved, so the pattern login reached through the
        // PIN screen's menu compares against the pattern drawn below.
        Ui.savePin(app, "1357");
        valtavio.commonutils.FileOps.savePattern("1235".toCharArray(), app);
        LoginActivity pin = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("fromPatternLock", true)).setup().get();
        pin.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        // Robolectric records started intents but does not launch them, so the intent the PIN
        // screen started is built into a new activity by hand.
        LoginPatternActivity login = Robolectric.buildActivity(LoginPatternActivity.class, Ui.nextStarted(pin)).setup().get();
        Ui.waitFor(() -> login.findViewById(R.id.rl_ui_division).getVisibility() == View.VISIBLE
                && login.findViewById(R.id.lock_pattern_view).getWidth() > 0);
        Patterns.draw(login.findViewById(R.id.lock_pattern_view), "1235");
        assertEquals(FileLockMainActivity.class.getName(), Ui.nextStartedClass(login));
    }

    @Test
    public void wrongPatternsAreCountedUntilTheLockout() {
        LoginPatternActivity login = start();
        LockPatternView grid = login.findViewById(R.id.lock_pattern_view);
        // One wrong draw counts one attempt; the loop adds four more, five wrong draws in all,
        // which must start the lockout screen and raise the saved level to MEDIUM.
        Patterns.draw(grid, "9876");
        assertEquals(1, new PasswordAttempts().load(login).getAttempts());
        for (int i = 0; i < 4; i++) Patterns.draw(grid, "9876");
        assertEquals(PasswordAttemptActivity.class.getName(), Ui.nextStartedClass(login));
        assertEquals(PasswordAttempts.AttemptLevel.MEDIUM, new PasswordAttempts().load(login).getLevel());
    }

    @Test
    public void leavingTheScreenDoesNotLockTheUserOut() {
        // A controller is kept instead of using start() so the activity can be paused and stopped;
        // no pattern is drawn at all.
        org.robolectric.android.controller.ActivityController<LoginPatternActivity> controller = Robolectric.buildActivity(
                LoginPatternActivity.class, new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LoginPatternActivity.class)
                        .putExtra(LockPatternActivity.EXTRA_PATTERN, "1235".toCharArray())).setup();
        controller.pause().stop();
        Ui.waitFor(() -> true);
        // Leaving the screen must not use up attempts: canAttempt is still true after the stop.
        assertTrue(new PasswordAttempts().load(controller.get()).canAttempt());
    }

    @Test
    public void theMenuSwitchesToThePinLogin() {
        LoginPatternActivity login = start();
        // The menu must start the PIN login with fromPatternLock set to true, the same flag the
        // second test passes to LoginActivity.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menuOpenLoginActivity));
        Intent pin = Ui.nextStarted(login);
        assertEquals(LoginActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(pin.getBooleanExtra("fromPatternLock", false));
    }
}
