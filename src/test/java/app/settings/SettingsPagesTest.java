/*
 * Robolectric tests of the settings pages chosen by the type extra. The general page covers the
 * recovery mail, the slideshow interval, outgoing links and restoring a purchase. The PIN page
 * covers the pattern, face-down and fingerprint locks and the PIN change. Each test starts with
 * prepared storage, and page builds the settings activity for one type. Results are checked
 * through preferences, started intents, the saved string and the logininfo table of the
 * locked-file database.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.kk.android.lockpattern.LockPatternActivity;

import inno.filelocker.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import kk.filelock.FileLockMainActivity;
import kk.filelock.MainActivity;
import kk.filelock.PasswordChangeActivity;
import kk.filelock.PatternChangesActivity;
import kk.filelock.RecoveryEmailActivity;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

/** The general and lock pages of the settings, and the PIN change they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestStorage.prepare();
    }

    private ActivityController<IndividualSettingActivity> page(MainActivity.SettingType type) {
        Intent intent = new Intent(app, IndividualSettingActivity.class).putExtra("type", type).putExtra("title", "Settings");
        return Robolectric.buildActivity(IndividualSettingActivity.class, intent).setup();
    }

    @Test
    public void generalPageSetsTheMailTheSlideshowAndLinksOut() {
        ActivityController<IndividualSettingActivity> controller = page(MainActivity.SettingType.GENERAL);
        IndividualSettingActivity settings = controller.get();
        settings.findViewById(R.id.manage_email_click).performClick();
        Intent mail = Ui.nextStarted(settings);
        assertEquals(RecoveryEmailActivity.class.getName(), mail.getComponent().getClassName());
        // The mail screen is told it was opened from settings.
        assertEquals("settings", mail.getStringExtra("coming_from"));
        controller.pause();
        // Pausing the page after opening the mail screen must not finish it.
        assertFalse("opening the mail screen keeps the settings open", settings.isFinishing());
        controller.resume();

        settings.findViewById(R.id.slide_show_click).performClick();
        AlertDialog interval = (AlertDialog) ShadowDialog.getLatestDialog();
        // Interval item 3 is saved as 3 and shown as "5 Sec".
        interval.getListView().performItemClick(null, 3, 3);
        assertEquals(3, preferences.getInt("slideshow", 0));
        assertEquals("5 Sec", ((TextView) settings.findViewById(R.id.slide_show_text)).getText().toString());

        settings.findViewById(R.id.privacy_policy_click).performClick();
        // The privacy policy opens as a view intent.
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(settings).getAction());
    }

    @Test
    public void restoringThePurchaseRecordsOnlyAnOwnedProduct() {
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        restorePurchase(home);
        // With no owned product, the restore leaves the saved string empty.
        assertEquals("", StorageUtils.loadSavedString(home));

        // Reaches the billing helper's static set of owned products by reflection to fake a
        // purchase. The finally block empties the set so other tests start with none owned.
        java.util.Set<String> owned = ReflectionHelpers.getStaticField(com.billing.iab.helper.util.BillingHelper.class, "ownedSkus");
        owned.add("inno.filelocker.inapp");
        try {
            restorePurchase(home);
            // With the product owned, the restore saves "Success".
            assertEquals("Success", StorageUtils.loadSavedString(home));
        } finally {
            owned.clear();
        }
    }

    /**
     * Opens the general page from the home drawer and presses restore. The page must set result
     * code 2233 and finish, and that result is then handed back to home as the platform would
     * deliver it.
     */
    private static void restorePurchase(FileLockMainActivity home) {
        home.findViewById(R.id.drawer_general).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        IndividualSettingActivity settings = Robolectric.buildActivity(IndividualSettingActivity.class, open).setup().get();
        settings.findViewById(R.id.restore_purchase_click).performClick();
        assertEquals(2233, Shadows.shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        Shadows.shadowOf(home).receiveResult(open, 2233, new Intent());
    }

    @Test
    public void patternLockIsTurnedOnOnlyWithACreatedPattern() {
        IndividualSettingActivity settings = page(MainActivity.SettingType.PIN).get();
        SwitchCompat patternLock = settings.findViewById(R.id.pattern_lock_switch);
        // Turning the switch on opens pattern creation instead of setting the lock at once.
        patternLock.performClick();
        Intent create = Ui.nextStarted(settings);
        assertEquals(PatternChangesActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());

        Shadows.shadowOf(settings).receiveResult(create, Activity.RESULT_CANCELED, null);
        // A cancelled creation leaves the switch off and locktype at the disable string.
        assertFalse(patternLock.isChecked());
        assertEquals(app.getString(R.string.disable), preferences.getString("locktype", app.getString(R.string.disable)));

        patternLock.performClick();
        // A created pattern, 14789, is saved, locktype becomes the enable string and the switch
        // turns on.
        Shadows.shadowOf(settings).receiveResult(Ui.nextStarted(settings), Activity.RESULT_OK,
                new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "14789".toCharArray()));
        assertArrayEquals("14789".toCharArray(), FileOps.loadPattern(app));
        assertEquals(app.getString(R.string.enable), preferences.getString("locktype", null));
        assertTrue(patternLock.isChecked());
    }

    @Test
    public void faceDownAndFingerprintLocksFollowTheDevice() {
        Robolectric.buildActivity(FileLockMainActivity.class).setup();
        IndividualSettingActivity settings = page(MainActivity.SettingType.PIN).get();
        ((SwitchCompat) settings.findViewById(R.id.facedown_click)).performClick();
        // The face-down switch saves its flag directly.
        assertTrue(preferences.getBoolean("facedown_lock", false));

        SwitchCompat finger = settings.findViewById(R.id.finger_lock_click);
        finger.performClick();
        // With no fingerprint hardware or enrolled fingerprint, the switch refuses to turn on and
        // the saved flag stays off.
        assertFalse(finger.isChecked());
        assertFalse(preferences.getBoolean("finger_lock", true));

        FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager shadowFingerprints = org.robolectric.shadow.api.Shadow.extract(fingerprints);
        // After faking hardware and one enrolled fingerprint, the same click turns the lock on.
        shadowFingerprints.setIsHardwareDetected(true);
        shadowFingerprints.setDefaultFingerprints(1);
        finger.performClick();
        assertTrue(preferences.getBoolean("finger_lock", false));
    }

    @Test
    public void theFingerprintLockStaysOffWithoutAFingerprintService() {
        IndividualSettingActivity settings = page(MainActivity.SettingType.PIN).get();
        // Walks down the context wrappers to the base context, whose shadow can remove a system
        // service, so the page finds no fingerprint service at all.
        android.content.Context base = settings.getBaseContext();
        while (base instanceof android.content.ContextWrapper) base = ((android.content.ContextWrapper) base).getBaseContext();
        ((org.robolectric.shadows.ShadowContextImpl) org.robolectric.shadow.api.Shadow.extract(base))
                .removeSystemService(android.content.Context.FINGERPRINT_SERVICE);
        SwitchCompat finger = settings.findViewById(R.id.finger_lock_click);
        // With the service gone, the click must not turn the switch on or save the flag.
        finger.performClick();
        assertFalse(finger.isChecked());
        assertFalse(preferences.getBoolean("finger_lock", true));
    }

    @Test
    public void thePinIsChangedOnlyAfterTheOldOne() {
        // Saved PIN 1111.
        Ui.savePin(app, "1111");
        IndividualSettingActivity settings = page(MainActivity.SettingType.PIN).get();
        settings.findViewById(R.id.change_pin_click).performClick();
        assertEquals(PasswordChangeActivity.class.getName(), Ui.nextStartedClass(settings));

        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        enter(change, "2222");
        // A wrong old PIN shows the wrong-password text.
        assertEquals(app.getString(R.string.wrong_password), ((TextView) change.findViewById(R.id.txtDisplay)).getText().toString());
        // The right old PIN, followed by the new PIN twice, confirms the change and finishes the
        // screen.
        enter(change, "1111");
        enter(change, "3456");
        enter(change, "3456");
        assertTrue(change.isFinishing());
        // logininfo must hold only the new PIN; the old row must not remain beside it.
        assertEquals(List.of("3456"), pins());
    }

    private static void enter(PasswordChangeActivity change, String pin) {
        // Types the digits on the keypad and presses Next, as a user would for each step.
        Ui.pressKeys(change, R.id.keyContainer, pin);
        change.findViewById(R.id.bottom_next_button).performClick();
        Ui.waitFor(() -> true);
    }

    private List<String> pins() {
        // Reads logininfo straight through the database helper, not through the app's screens.
        SQLiteDatabase db = new LockedFileDatabase(app).helper.getReadableDatabase();
        List<String> pins = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("select password from logininfo", null)) {
            while (cursor.moveToNext()) pins.add(cursor.getString(0));
        }
        db.close();
        return pins;
    }
}
