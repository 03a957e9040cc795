/*
 * Drives the PIN screen through creating a PIN by entering it twice, opening the locker with a
 * saved PIN, the menu entries, the camera key, and the lockout after wrong PINs. Keys are pressed
 * through Ui.pressKeys on the key container. Results are read from the logininfo, folderlist and
 * lockedfiles tables, from PasswordAttempts, and from the activities started. Storage permissions
 * are granted before every test, and CAMERA only in the camera tests.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import inno.filelocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import app.settings.ThemeSettingsActivity;

import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PasswordAttempts;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestStorage.prepare();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the first password in logininfo, or null when the table is empty. The cursor and
     * then the database are closed either way.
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
     * Types the digits, presses next, and idles so the screen has reacted before the caller's next
     * step.
     */
    private void submit(LoginActivity login, String pin) {
        Ui.pressKeys(login, R.id.keyContainer, pin);
        login.findViewById(R.id.bottom_next_button).performClick();
        Ui.waitFor(() -> true);
    }

    @Test
    public void createsThePinEnteredTwiceThenAsksForTheRecoveryMail() {
        LoginActivity login = start();
        submit(login, "2580");
        // The first entry only switches the prompt to re-enter. The matching second entry saves
        // the PIN, opens the recovery mail screen and finishes login.
        assertEquals(login.getString(R.string.re_enter_password), ((TextView) login.findViewById(R.id.txtDisplay)).getText().toString());
        submit(login, "2580");

        assertEquals("2580", savedPin());
        assertEquals(RecoveryEmailActivity.class.getName(), Ui.nextStartedClass(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void pinCreationRejectsShortPinsMismatchesAndANinthDigit() {
        LoginActivity login = start();
        // Three digits are rejected with the 4–8 digit prompt.
        submit(login, "123");
        assertEquals(login.getString(R.string.create_password_4_8), ((TextView) login.findViewById(R.id.txtDisplay)).getText().toString());

        // 1234 followed by 4321 do not match, so nothing is saved.
        submit(login, "1234");
        submit(login, "4321");
        assertNull(savedPin());

        // The ninth digit is ignored, so the passcode display holds 8 children.
        Ui.pressKeys(login, R.id.keyContainer, "123456789");
        assertEquals(8, ((ViewGroup) login.findViewById(R.id.passcode_display)).getChildCount());
        // Next is pressed for the 8-digit entry, so the following submit is its confirmation and
        // 12345678 is saved.
        login.findViewById(R.id.bottom_next_button).performClick();
        submit(login, "12345678");
        assertEquals("12345678", savedPin());
    }

    @Test
    public void theSavedPinOpensTheLocker() {
        // With a PIN and a recovery mail saved, typing the right PIN opens the locker without
        // pressing next.
        Ui.savePin(app, "1357");
        preferences.edit().putString("recovery_mail", "me@example.com").commit();
        LoginActivity login = start();
        Ui.pressKeys(login, R.id.keyContainer, "1357");
        assertEquals(FileLockMainActivity.class.getName(), Ui.nextStartedClass(login));
    }

    @Test
    public void theMenuOpensThemesForgotPinAboutAndThePatternLogin() {
        Ui.savePin(app, "1357");
        preferences.edit().putString("recovery_mail", "me@example.com").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent(app, LoginActivity.class).putExtra("fromPatternLock", true)).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        assertEquals(ThemeSettingsActivity.class.getName(), Ui.nextStartedClass(login));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_bin));
        android.content.Intent forgot = Ui.nextStarted(login);
        assertEquals(PasswordRecoverySendActivity.class.getName(), forgot.getComponent().getClassName());
        // Forgot PIN passes the saved PIN to the recovery send screen in the password extra.
        assertEquals("1357", forgot.getStringExtra("password"));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(android.content.Intent.ACTION_CHOOSER, Ui.nextStarted(login).getAction());
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(InfoActivity.class.getName(), Ui.nextStartedClass(login));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_pattern_lock));
        assertEquals(LoginPatternActivity.class.getName(), Ui.nextStartedClass(login));
    }

    @Test
    public void theCameraKeyLocksPhotosInOneCameraFolder() {
        Ui.savePin(app, "1357");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = start();
        // Two photos are taken through the C key. Both must land in a single Camera folder, with
        // .flock ids and .jpg names.
        for (int photo = 0; photo < 2; photo++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Ui.pressKeys(login, R.id.keyContainer, "C");
            android.content.Intent capture = Ui.nextStarted(login);
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Shadows.shadowOf(login).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        }

        SQLiteDatabase db = new LockedFileDatabase(app).helper.getReadableDatabase();
        try (Cursor folders = db.rawQuery("select foldername from folderlist", null);
             Cursor files = db.rawQuery("select fileid, foldername, filename from lockedfiles", null)) {
            assertEquals(1, folders.getCount());
            assertTrue(folders.moveToFirst());
            assertEquals("Camera", folders.getString(0));
            assertEquals(2, files.getCount());
            while (files.moveToNext()) {
                assertTrue(files.getString(0).endsWith(".flock"));
                assertEquals("Camera", files.getString(1));
                assertTrue(files.getString(2).endsWith(".jpg"));
            }
        }
        db.close();
    }

    @Test
    public void wrongPinsAreCountedAndLockTheLoginOut() {
        Ui.savePin(app, "1357");
        LoginActivity login = start();
        // Five wrong PINs, each followed by a second of looper time, open the attempts screen and
        // store a MEDIUM level that blocks further attempts.
        for (int i = 0; i < 5; i++) {
            Ui.pressKeys(login, R.id.keyContainer, "2468");
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        Ui.waitFor(() -> login.isFinishing());
        assertEquals(PasswordAttemptActivity.class.getName(), Ui.nextStartedClass(login));
        PasswordAttempts attempts = new PasswordAttempts().load(login);
        assertEquals(PasswordAttempts.AttemptLevel.MEDIUM, attempts.getLevel());
        assertFalse(attempts.canAttempt());

        // A new start goes straight to the attempts screen while the lockout holds.
        LoginActivity again = start();
        assertEquals(PasswordAttemptActivity.class.getName(), Ui.nextStartedClass(again));
    }

    @Test
    public void aPhotoTakenWhileTheLoginWasKilledIsStillLocked() {
        Ui.savePin(app, "1357");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Simulates the process dying during a capture. State is saved after pressing C, and the
        // static currentFileName is cleared, so the recreated login has only the bundle to find
        // the pending file name.
        org.robolectric.android.controller.ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Ui.pressKeys(first.get(), R.id.keyContainer, "C");
        android.os.Bundle state = new android.os.Bundle();
        first.pause().saveInstanceState(state).stop();
        org.robolectric.util.ReflectionHelpers.setStaticField(LoginActivity.class, "currentFileName", null);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup(state).get();
        // The capture result delivered to the new instance still adds exactly one lockedfiles row.
        again.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        assertEquals(1, testutil.Locker.rows(app, "lockedfiles").size());
    }
}
