/*
 * Robolectric tests of the newer lock screens: PIN change, pattern change, lockout countdown,
 * recovery-mail setup and mailing of a forgotten PIN. Before each test, setUp empties storage and
 * saves PIN "1111" in the logininfo table. It also starts a LocalWebService and points
 * "filelocker.recovery_mail_url" at it, and tearDown clears that property and closes the server.
 * Results are checked where the app keeps them: PasswordStore, the default preferences, the
 * server's recorded mails and the intents each screen starts.
 */
package kk.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import inno.filelocker.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kk.filelock.FileLockMainActivity;
import kk.filelock.LoginActivity;
import stubs.webservice.LocalWebService;
import testutil.TestStorage;
import testutil.Ui;

/** The newer version's lock screens, over the PIN login's stores of PIN, recovery mail and lockout. */
@RunWith(RobolectricTestRunner.class)
public class NewerLockScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Each test gets a new server, so sentMails() holds only that test's mails.
     */
    private LocalWebService server;

    @Before
    public void setUp() throws Exception {
        TestStorage.prepare();
        // The PIN that the change and lockout screens are expected to read back.
        Ui.savePin(app, "1111");
        server = new LocalWebService();
        System.setProperty("filelocker.recovery_mail_url", server.baseUrl() + "/verify/forgetpassword.php");
    }

    @After
    public void tearDown() {
        System.clearProperty("filelocker.recovery_mail_url");
        server.close();
    }

    /**
     * Presses each digit on the keypad, then done. Digit 0 carries tag 11 and the others their own
     * value, so "4680" presses the tags 4, 6, 8 and 11.
     */
    private static void enter(PasswordChangeActivity change, String pin) {
        for (char key : pin.toCharArray()) {
            change.findViewById(R.id.keypad).findViewWithTag(key == '0' ? 11 : key - '0').performClick();
        }
        change.getBinding().doneButton.performClick();
    }

    @Test
    public void thePinIsChangedWhereTheLoginReadsIt() {
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        // A wrong old PIN leaves the screen open with the previous_pin_was_incorrect prompt. Then
        // the right old PIN, the new one and its repeat complete the change.
        enter(change, "2222");
        assertEquals(app.getString(R.string.previous_pin_was_incorrect), change.getBinding().promptText.getText().toString());
        enter(change, "1111");
        enter(change, "4680");
        enter(change, "4680");
        assertTrue(change.isFinishing());
        // The new PIN must be visible through PasswordStore.INSTANCE, the store the login reads.
        assertEquals("4680", security.PasswordStore.INSTANCE.getPassword());
    }

    @Test
    public void thePatternChangeClosesWithResult1234WhenLeft() {
        ActivityController<PatternChangesActivity> change = Robolectric.buildActivity(PatternChangesActivity.class,
                new Intent(com.kk.android.lockpattern.LockPatternActivity.ACTION_CREATE_PATTERN, null, app, PatternChangesActivity.class)).setup();
        // Pausing the pattern-change screen finishes it with result code 1234.
        change.pause();
        assertEquals(1234, Shadows.shadowOf(change.get()).getResultCode());
        assertTrue(change.get().isFinishing());
    }

    @Test
    public void theLockoutCountsDownThenReturnsToTheLoginAndOffersTheMail() {
        // saveLockout records five wrong attempts, each escalating, so the screen opens in its
        // locked-out state.
        Ui.saveLockout();
        preferences.edit().putString("recovery_mail", "owner@example.com").commit();
        PasswordAttemptActivity lockout = Robolectric.buildActivity(PasswordAttemptActivity.class).setup().get();
        // The forgot button opens the mail screen with the saved PIN "1111" in the "password"
        // extra.
        lockout.findViewById(R.id.forgotButton).performClick();
        Intent forgot = Ui.nextStarted(lockout);
        assertEquals(PasswordRecoverySendActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("1111", forgot.getStringExtra("password"));

        // Moves the main looper clock 22 seconds so the lockout countdown can end; the screen then
        // starts LoginActivity with "fromLoginAttempt" set to true.
        ShadowLooper.idleMainLooper(22, TimeUnit.SECONDS);
        Intent login = Ui.nextStarted(lockout);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromLoginAttempt", false));
    }

    @Test
    public void theRecoveryMailIsSavedThenTheLockerOpens() {
        RecoveryEmailActivity setup = Robolectric.buildActivity(RecoveryEmailActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.emailInput)).setText("  owner@example.com ");
        setup.findViewById(R.id.submitButton).performClick();
        assertEquals("owner@example.com", preferences.getString("recovery_mail", null));
        assertEquals(FileLockMainActivity.class.getName(), Ui.nextStartedClass(setup));
    }

    @Test
    public void thePinIsMailedOnceInTenMinutes() {
        preferences.edit().putString("recovery_mail", "owner@example.com").commit();
        Intent intent = new Intent(app, PasswordRecoverySendActivity.class).putExtra("password", "1111");
        PasswordRecoverySendActivity send = Robolectric.buildActivity(PasswordRecoverySendActivity.class, intent).setup().get();
        send.findViewById(R.id.sendButton).performClick();
        // The send runs in the background, so waitFor turns the looper until "last_mail_sent" is
        // stored. By then the server has recorded the address and PIN it was sent.
        Ui.waitFor(() -> preferences.contains("last_mail_sent"));
        Map<String, String> mail = server.sentMails().get(0);
        assertEquals("owner@example.com", mail.get("email"));
        assertEquals("1111", mail.get("passcode"));

        // Opened again right after a send, the screen hides its send button and shows
        // email_sent_already_made.
        PasswordRecoverySendActivity again = Robolectric.buildActivity(PasswordRecoverySendActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.sendButton).getVisibility());
        assertEquals(app.getString(R.string.email_sent_already_made), ((TextView) again.findViewById(R.id.messageText)).getText().toString());
    }

    @Test
    public void aLockoutScreenThatIsGoneOpensNoLogin() {
        Ui.saveLockout();
        // The lockout screen is destroyed, its earlier starts are drained, and the clock is moved
        // 22 seconds. A null result means a countdown that outlives its screen opens no login.
        assertEquals(null, Ui.startedAfterDestroy(Robolectric.buildActivity(PasswordAttemptActivity.class).setup(), 22));
    }
}
