/*
 * Exercises the older entry screens under Robolectric: splash routing, the start screen, PIN
 * creation and login, the forgotten-PIN mail, the pattern login and the PIN change. The PIN lives
 * in the logininfo table of LockedFileDatabase. The pattern lives in FileOps storage and the
 * locktype preference. The helpers read or write just these, so a test can set the lock kind
 * before building a screen. Keys are typed as strings through Ui.pressKeys on the key container.
 */
package kk.filelocker.commonui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.kk.android.lockpattern.LockPatternView;

import inno.filelocker.R;

import kk.filelock.RecoverOldFilesActivity;
import kk.filelocker.activities.LockedContentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.webservice.LocalWebService;
import testutil.Patterns;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;

/** The older version's splash, start, PIN and pattern logins and PIN change, on the one store. */
@RunWith(RobolectricTestRunner.class)
public class OlderLoginScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Only storage is reset here; each test then writes the lock state it needs.
        TestStorage.prepare();
    }

    /**
     * Reads the first password row of logininfo straight from the database and returns null when
     * the table is empty; the finally block closes the database after every read.
     */
    private String savedPin() {
        SQLiteDatabase db = new LockedFileDatabase(app).helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select password from logininfo", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Saves the pattern through FileOps and sets locktype to the enable string; with both in place
     * the splash routes to the pattern login.
     */
    private void usePattern(String dots) {
        FileOps.savePattern(dots.toCharArray(), app);
        preferences.edit().putString("locktype", app.getString(R.string.enable)).commit();
    }

    /**
     * Builds a splash, waits for it to finish itself and returns the class it started; one test
     * calls it repeatedly as the lock state changes.
     */
    private String splashRoute() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Ui.waitFor(splash::isFinishing);
        return Ui.nextStartedClass(splash);
    }

    @Test
    public void theSplashOpensTheStartScreenThenThePinOrThePatternLogin() {
        // No PIN leads to the start screen, a saved PIN to LoginActivity, and a pattern with
        // locktype set to the pattern login.
        assertEquals(ImageRecoveryActivity.class.getName(), splashRoute());
        Ui.savePin(app, "1357");
        assertEquals(LoginActivity.class.getName(), splashRoute());
        usePattern("1235");
        assertEquals(LoginPatternActivity.class.getName(), splashRoute());
    }

    @Test
    public void theStartScreenLeadsANewUserToTheLoginOrOpensTheRecovery() {
        ImageRecoveryActivity start = Robolectric.buildActivity(ImageRecoveryActivity.class).setup().get();
        start.findViewById(R.id.recover_but).performClick();
        assertEquals(RecoverOldFilesActivity.class.getName(), Ui.nextStartedClass(start));
        // New user opens the PIN login and finishes the start screen.
        start.findViewById(R.id.new_user_but).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void aPinIsMadeByTypingItTwiceAndThenOpensTheOlderHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView display = login.findViewById(R.id.txtDisplay);
        // An entry that is too short keeps the create prompt.
        Ui.pressKeys(login, R.id.keyContainer, "123<");
        assertEquals(login.getString(R.string.create_password_4_8), display.getText().toString());
        // After this entry the screen asks for the PIN again.
        Ui.pressKeys(login, R.id.keyContainer, "4C4<");
        assertEquals(login.getString(R.string.re_enter_password), display.getText().toString());
        // A repeat that does not match goes back to the create prompt, and nothing is stored.
        Ui.pressKeys(login, R.id.keyContainer, "1235<");
        assertEquals(login.getString(R.string.create_password_4_8), display.getText().toString());
        assertEquals(null, savedPin());

        // Two matching entries save 1234 and open the older home.
        Ui.pressKeys(login, R.id.keyContainer, "1234<1234<");
        assertEquals("1234", savedPin());
        assertEquals(LockedContentsActivity.class.getName(), Ui.nextStartedClass(login));
    }

    @Test
    public void theStoredPinUnlocksAsSoonAsItIsTypedAndKeyTenQuits() {
        Ui.savePin(app, "1357");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Four wrong digits show wrong_password.
        Ui.pressKeys(login, R.id.keyContainer, "1358");
        assertEquals(login.getString(R.string.wrong_password), ((TextView) login.findViewById(R.id.txtDisplay)).getText().toString());
        // The stored PIN unlocks as soon as the typed digits match it.
        Ui.pressKeys(login, R.id.keyContainer, "13<357");
        assertEquals(LockedContentsActivity.class.getName(), Ui.nextStartedClass(login));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Key C starts an intent in CATEGORY_HOME.
        Ui.pressKeys(again, R.id.keyContainer, "C");
        assertTrue(Ui.nextStarted(again).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void forgotPinMailsTheStoredPinToTheRecoveryMail() throws Exception {
        Ui.savePin(app, "1357");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without recovery_mail the menu only shows the not-registered message.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        assertEquals(login.getString(R.string.sorry_you_are_not_register_mailid),
                Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        preferences.edit().putString("recovery_mail", "me@example.com").commit();
        try (LocalWebService server = new LocalWebService()) {
            // The request URL comes from this system property, here pointed at a local server that
            // records each mail it is asked to send.
            System.setProperty("filelocker.recovery_mail_url", server.baseUrl() + "/verify/forgetpassword.php");
            login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.waitFor(() -> !server.sentMails().isEmpty());
            assertEquals("me@example.com", server.sentMails().get(0).get("email"));
            assertEquals("1357", server.sentMails().get(0).get("passcode"));
        } finally {
            // Cleared so that later tests do not pick up this server's URL.
            System.clearProperty("filelocker.recovery_mail_url");
        }
    }

    @Test
    public void theLoginMenuOpensThemesThePatternLoginAndAbout() {
        usePattern("1235");
        // With a pattern saved and fromPatternLock set, the pattern-lock item starts the pattern
        // login in compare mode with the saved pattern.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("fromPatternLock", true)).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        Intent theme = Ui.nextStarted(login);
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The activity extra tells ThemeActivity which screen opened it.
        assertEquals("pin_lock", theme.getStringExtra("activity"));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(InfoActivity.class.getName(), Ui.nextStartedClass(login));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        Intent pattern = Ui.nextStarted(login);
        assertEquals(LoginPatternActivity.ACTION_COMPARE_PATTERN, pattern.getAction());
        assertArrayEquals(FileOps.loadPattern(app), pattern.getCharArrayExtra(LoginPatternActivity.EXTRA_PATTERN));
    }

    @Test
    public void theRightPatternOpensTheOlderHomeAndNumberLockOrAForgottenPatternThePinLogin() {
        usePattern("1235");
        Intent compare = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, app, LoginPatternActivity.class)
                .putExtra(LoginPatternActivity.EXTRA_PATTERN, FileOps.loadPattern(app));
        LoginPatternActivity login = Robolectric.buildActivity(LoginPatternActivity.class, compare).setup().get();
        Patterns.draw(login.findViewById(R.id.lock_pattern_view), "1236");
        // A wrong pattern starts nothing.
        assertEquals(null, Ui.nextStarted(login));
        Patterns.draw((LockPatternView) login.findViewById(R.id.lock_pattern_view), "1235");
        assertEquals(LockedContentsActivity.class.getName(), Ui.nextStartedClass(login));

        // A separate screen is built for each path, because the first one has already opened the
        // home.
        LoginPatternActivity other = Robolectric.buildActivity(LoginPatternActivity.class, compare).setup().get();
        other.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        Intent numberLock = Ui.nextStarted(other);
        assertEquals(LoginActivity.class.getName(), numberLock.getComponent().getClassName());
        // From the pattern screen this item leads to the PIN login, marked with fromPatternLock.
        assertTrue(numberLock.getBooleanExtra("fromPatternLock", false));

        LoginPatternActivity forgot = Robolectric.buildActivity(LoginPatternActivity.class, compare).setup().get();
        forgot.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the forgotten pattern finishes the pattern login and opens the PIN login.
        Ui.waitFor(forgot::isFinishing);
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(forgot));
    }

    @Test
    public void thePinChangeAsksForTheOldPinThenTheNewOneTwice() {
        Ui.savePin(app, "1357");
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        TextView display = change.findViewById(R.id.txtDisplay);
        // A wrong old PIN keeps the old-PIN prompt.
        Ui.pressKeys(change, R.id.keyContainer, "1111<");
        assertEquals(change.getString(R.string.enter_old_password), display.getText().toString());
        // After this sequence the old PIN is accepted and the new-PIN prompt appears.
        Ui.pressKeys(change, R.id.keyContainer, "13579C<");
        assertEquals(change.getString(R.string.create_password_4_8), display.getText().toString());
        // A repeat that does not match leaves the old PIN stored.
        Ui.pressKeys(change, R.id.keyContainer, "2468<2469<");
        assertEquals("1357", savedPin());
        // A matching repeat replaces the stored PIN and closes the screen.
        Ui.pressKeys(change, R.id.keyContainer, "2468<2468<");
        assertEquals("2468", savedPin());
        assertTrue(change.isFinishing());
    }
}
