/*
 * Tests the recovery mail flow against a LocalWebService: the screen that sets the mail address,
 * the screen that mails the PIN, and the lockout countdown screen. setUp starts the local server
 * and points the system property filelocker.recovery_mail_url at its forgetpassword path. tearDown
 * clears that property and closes the server, so no URL is left over for the next test. The
 * screens share state through default preferences: recovery_mail, last_mail_sent and the saved
 * lockout. The test reads what was posted from the server's sentMails.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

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

import stubs.webservice.LocalWebService;
import testutil.TestStorage;
import testutil.Ui;

/** The recovery mail: setting it, sending the PIN to it, and the lockout screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private LocalWebService server;

    @Before
    public void setUp() throws Exception {
        TestStorage.prepare();
        server = new LocalWebService();
        System.setProperty("filelocker.recovery_mail_url", server.baseUrl() + "/verify/forgetpassword.php");
    }

    @After
    public void tearDown() {
        System.clearProperty("filelocker.recovery_mail_url");
        server.close();
    }

    @Test
    public void theRecoveryMailIsSavedOnlyWhenValidThenTheLockerOpens() {
        RecoveryEmailActivity screen = Robolectric.buildActivity(RecoveryEmailActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.email_edittext);
        email.setText("not-a-mail");
        screen.findViewById(R.id.bottom_next_button).performClick();
        // An entry with no mail form is rejected, so nothing is stored under recovery_mail.
        assertTrue(!preferences.contains("recovery_mail"));

        email.setText("owner@example.com");
        screen.findViewById(R.id.bottom_next_button).performClick();
        assertEquals("owner@example.com", preferences.getString("recovery_mail", null));
        assertEquals(FileLockMainActivity.class.getName(), Ui.nextStartedClass(screen));

        // When opened with coming_from set to settings, the screen saves the new address and
        // finishes. The loop then drains every recorded start and fails on any that names
        // FileLockMainActivity; intents without a component are allowed.
        RecoveryEmailActivity fromSettings = Robolectric.buildActivity(RecoveryEmailActivity.class,
                new Intent(app, RecoveryEmailActivity.class).putExtra("coming_from", "settings")).setup().get();
        ((EditText) fromSettings.findViewById(R.id.email_edittext)).setText("new@example.com");
        fromSettings.findViewById(R.id.bottom_next_button).performClick();
        assertEquals("new@example.com", preferences.getString("recovery_mail", null));
        assertTrue(fromSettings.isFinishing());
        for (Intent started = Ui.nextStarted(fromSettings); started != null; started = Ui.nextStarted(fromSettings)) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(FileLockMainActivity.class.getName()));
        }
    }

    @Test
    public void thePinIsMailedOnceInTenMinutes() {
        preferences.edit().putString("recovery_mail", "owner@example.com").commit();
        // The same intent, carrying the PIN 2468 as its password extra, is reused for all three
        // screens below.
        Intent intent = new Intent(app, PasswordRecoverySendActivity.class).putExtra("password", "2468");
        PasswordRecoverySendActivity screen = Robolectric.buildActivity(PasswordRecoverySendActivity.class, intent).setup().get();
        screen.findViewById(R.id.ok_button).performClick();
        // The wait polls until last_mail_sent appears in the preferences.
        Ui.waitFor(() -> preferences.contains("last_mail_sent"));

        // The server's first recorded mail must carry the address, the PIN and the app name under
        // the fields email, passcode and appname.
        Map<String, String> mail = server.sentMails().get(0);
        assertEquals("owner@example.com", mail.get("email"));
        assertEquals("2468", mail.get("passcode"));
        assertEquals(app.getString(R.string.app_name), mail.get("appname"));

        // A second screen opened within the window hides the OK button and shows the already-sent
        // text.
        PasswordRecoverySendActivity again = Robolectric.buildActivity(PasswordRecoverySendActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ok_button).getVisibility());
        assertEquals(app.getString(R.string.your_pin_has_been_sent_already), ((TextView) again.findViewById(R.id.text_msg)).getText().toString());

        // Backdating last_mail_sent by 11 * 60 * 1000 = 660000 ms, eleven minutes, puts it past
        // the ten-minute window, so the OK button is visible again.
        preferences.edit().putString("last_mail_sent", String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000)).commit();
        PasswordRecoverySendActivity later = Robolectric.buildActivity(PasswordRecoverySendActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.ok_button).getVisibility());
    }

    @Test
    public void theLockoutCountsDownThenReturnsToTheLogin() {
        Ui.saveLockout();
        PasswordAttemptActivity lockout = Robolectric.buildActivity(PasswordAttemptActivity.class).setup().get();
        assertTrue(((TextView) lockout.findViewById(R.id.text_msg)).getText().toString().contains("5 incorrect entries"));
        // Advancing the main looper by 21 seconds runs the countdown's delayed work; by then the
        // screen must be finishing and must have started the PIN login.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(lockout.isFinishing());
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(lockout));
    }

    @Test
    public void aLockoutScreenThatIsGoneOpensNoLogin() {
        Ui.saveLockout();
        // The set-up controller and the same 21-second span as the test above are handed to the
        // helper, which must report no started activity.
        assertNull(Ui.startedAfterDestroy(Robolectric.buildActivity(PasswordAttemptActivity.class).setup(), 21));
    }
}
