/*
 * Robolectric tests of the break-in alert. They check that wrong PINs at the login photograph the
 * intruder once the chosen count is passed, and that the settings page turns the alert on, sets
 * its options and lists and deletes the photos. setUp prepares the test storage, names the
 * intruder folder in it and registers a front camera at index 0. A photo is counted as a file in
 * that folder.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import inno.filelocker.R;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import kk.filelock.LoginActivity;
import kk.filelock.MainActivity;
import testutil.TestStorage;
import testutil.Ui;

/** The break-in alert: photos of whoever gets the PIN wrong, and the pages that set and list them. */
@RunWith(RobolectricTestRunner.class)
public class BreakInAlertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File intruders;

    @Before
    public void setUp() {
        // This only names the folder; it exists once a photo or test file is written into it.
        intruders = new File(TestStorage.prepare(), ".valtavio/intruder");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Without a registered front camera the lookup finds none and no photo can be taken.
        ShadowCamera.addCameraInfo(0, front);
    }

    private LoginActivity login() {
        // The saved PIN is 1357, so the 2468 typed in photosAfter is always wrong.
        Ui.savePin(app, "1357");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private int photosAfter(LoginActivity login, int wrongPins) {
        for (int i = 0; i < wrongPins; i++) {
            Ui.pressKeys(login, R.id.keyContainer, "2468");
            // Idles the main looper for a second after each attempt, so work posted by the attempt
            // runs before the photos are counted.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        String[] photos = intruders.list();
        // A folder that does not exist lists as null, which counts as 0 photos.
        return photos == null ? 0 : photos.length;
    }

    @Test
    public void wrongPinsPastTheChosenCountTakeOnePhotoOfTheIntruder() {
        // With the count set to 1 the assertions require no photo after two wrong PINs, one after
        // the third and still one after the fourth.
        preferences.edit().putInt("intruder_noof_times", 1).commit();
        LoginActivity login = login();
        assertEquals(0, photosAfter(login, 2));
        assertEquals(1, photosAfter(login, 1));
        assertEquals(1, photosAfter(login, 1));
        // The new-photo counter matches the single photo taken.
        assertEquals(1, preferences.getInt("new_intruder_count", 0));
        HashMap<String, String> entries = IntruderDataStore.loadEntries(login);
        // The entry records the package the login guards, which here is the app itself.
        assertEquals(app.getPackageName(), entries.values().iterator().next());
    }

    @Test
    public void noPhotoWhenTheAlertIsOff() {
        // With the alert off, even four wrong PINs leave the folder empty.
        preferences.edit().putBoolean("intruder_selfie", false).commit();
        assertEquals(0, photosAfter(login(), 4));
    }

    private IndividualSettingActivity page(Intent extras) {
        Intent intent = new Intent(app, IndividualSettingActivity.class).putExtra("title", "Break-in alert").putExtras(extras);
        return Robolectric.buildActivity(IndividualSettingActivity.class, intent).setup().get();
    }

    @Test
    public void theSwitchAsksForTheCameraEvenAfterComingBackFromThePhotoList() {
        IndividualSettingActivity settings = page(new Intent().putExtra("type", MainActivity.SettingType.BREAK_ALERT));
        // The switch starts off. The steps below open the photo list and go back, and the rebuilt
        // switch must still lead to the camera request.
        assertFalse(((SwitchCompat) settings.findViewById(R.id.intruder_switch)).isChecked());
        settings.findViewById(R.id.breakin_attempts_click).performClick();
        Ui.waitFor(() -> settings.findViewById(R.id.listview1) != null);
        settings.onBackPressed();
        Ui.waitFor(() -> settings.findViewById(R.id.intruder_switch) != null);

        SwitchCompat intruderSwitch = settings.findViewById(R.id.intruder_switch);
        intruderSwitch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        // Grants the permission and delivers its result by hand, as the page would receive it from
        // the system.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        settings.onRequestPermissionsResult(2909, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the switch is on and the alert is saved as on.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.intruder_switch)).isChecked());
        assertTrue(preferences.getBoolean("intruder_selfie", false));
    }

    @Test
    public void thePageSetsTheShutterSoundAndTheAttemptsBeforeAPhoto() {
        IndividualSettingActivity settings = page(new Intent().putExtra("type", MainActivity.SettingType.BREAK_ALERT));
        settings.findViewById(R.id.shutter_sound_switch).performClick();
        assertTrue(preferences.getBoolean("shutter_sound", false));
        settings.findViewById(R.id.incorrect_code_click).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, preferences.getInt("intruder_noof_times", 0));
        settings.findViewById(R.id.breakin_howitsworked_click).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theListShowsNewPhotosFirstAndDeletesThem() throws Exception {
        File older = TestStorage.write(new File(intruders, "intruder1.jpg"), 5);
        File newer = TestStorage.write(new File(intruders, "intruder2.jpg"), 5);
        // These modified times fix the order: the newer photo must come first in the list.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // Two photos are marked new; opening the list must reset the counter to 0.
        preferences.edit().putInt("new_intruder_count", 2).commit();
        // Only the newer photo gets an entry, yet both photos are listed.
        IntruderDataStore.addEntry(newer.getPath(), app.getPackageName(), Robolectric.buildActivity(android.app.Activity.class).get());
        // The from extra set to home opens the photo list directly, with no type extra.
        IndividualSettingActivity settings = page(new Intent().putExtra("from", "home"));

        ListView list = settings.findViewById(R.id.listview1);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The first row is the newer photo, and its text starts with the name of the app that its
        // entry records.
        assertTrue(((TextView) first.findViewById(R.id.time_text)).getText().toString().startsWith(app.getString(R.string.app_name)));
        assertEquals(0, preferences.getInt("new_intruder_count", -1));

        // Tapping the image shows the full view; back then returns to the list instead of leaving
        // the page.
        first.findViewById(R.id.imagechild1).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fullimage1).getVisibility());
        settings.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Deleting removes the file, its entry and its row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.intruder_delete).performClick();
        assertFalse(newer.exists());
        assertFalse(IntruderDataStore.loadEntries(settings).containsKey(newer.getPath()));
        assertEquals(1, list.getAdapter().getCount());
    }
}
