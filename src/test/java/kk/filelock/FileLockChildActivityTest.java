/*
 * Robolectric tests of a locker folder screen. The setup locks beach.jpg into the Trip folder and
 * cat.jpg outside it, then checks the list and grid views, adding files from the phone or camera,
 * and moving selected files to the trash. It also checks that putting the phone face down goes to
 * the home screen and that a failed unlock keeps the file locked. The lockedfiles and trashtable
 * rows are checked through Locker, with beach's returned name plus " Trip".
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;

import inno.filelocker.R;

import kk.appinfo.AppRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class FileLockChildActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private String beach;

    @Before
    public void setUp() throws Exception {
        TestStorage.prepare();
        // List view is the default here. One test switches to grid before it opens the screen.
        preferences.edit().putString("display_view", "list").commit();
        Locker.folder(app, "Trip");
        beach = Locker.lock(app, "Trip", "beach.jpg", 10);
        Locker.lock(app, "default_no_folder", "cat.jpg", 20);
    }

    private FileLockChildActivity open(String folder) {
        Intent intent = new Intent(app, FileLockChildActivity.class).putExtra("folder_name", folder);
        FileLockChildActivity screen = Robolectric.buildActivity(FileLockChildActivity.class, intent).setup().get();
        // The adapter is attached asynchronously, so open waits for it before any test reads the
        // list.
        Ui.waitFor(() -> ((ListView) screen.findViewById(R.id.imageList)).getAdapter() != null);
        return screen;
    }

    @Test
    public void showsTheFolderAndAddsFilesFromThePhoneOrTheCamera() {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        FileLockChildActivity trip = open("Trip");
        ListView list = trip.findViewById(R.id.imageList);
        // Only Trip's one file is listed; cat.jpg sits outside the folder.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("beach.jpg", ((AppRecord) list.getAdapter().getItem(0)).getSourceDir());

        trip.findViewById(R.id.add_from_phone_but).performClick();
        Intent add = Ui.nextStarted(trip);
        assertEquals(FileSelectorActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the phone opens the file selector with the folder name. The camera
        // permission granted above lets the first dialog item start image capture.
        assertEquals("Trip", add.getStringExtra("foldername"));

        trip.findViewById(R.id.add_from_camera_but).performClick();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Ui.nextStarted(trip).getAction());
    }

    @Test
    public void inTheGridATapOpensTheViewerAndALongPressSelectsUnderTheFolderName() {
        preferences.edit().putString("display_view", "grid").commit();
        Intent intent = new Intent(app, FileLockChildActivity.class).putExtra("folder_name", "Trip");
        FileLockChildActivity trip = Robolectric.buildActivity(FileLockChildActivity.class, intent).setup().get();
        android.widget.GridView grid = trip.findViewById(R.id.imageGrid);
        Ui.waitFor(() -> grid.getAdapter() != null);
        androidx.appcompat.widget.Toolbar toolbar = trip.findViewById(R.id.my_awesome_toolbar);
        // In grid mode the toolbar shows the folder name. After a long press it shows "1 selected"
        // instead.
        assertEquals("Trip", String.valueOf(toolbar.getTitle()));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(ImageViewerActivity.class.getName(), Ui.nextStartedClass(trip));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("1 selected", String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void selectedFilesOfTheFolderGoToTheTrash() {
        FileLockChildActivity trip = open("Trip");
        // Edit mode has to be on before a tap selects a row rather than opening it.
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        ListView list = trip.findViewById(R.id.imageList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        trip.findViewById(R.id.delete_but).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A confirmed delete moves the row from lockedfiles to trashtable.
        Ui.waitFor(() -> Locker.rows(app, "trashtable").contains(beach + " Trip"));
        assertTrue(!Locker.rows(app, "lockedfiles").contains(beach + " Trip"));
    }

    @Test
    public void puttingThePhoneFaceDownLeavesTheLocker() {
        preferences.edit().putBoolean("facedown_lock", true).commit();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Shadows.shadowOf(sensors).addSensor(accelerometer);
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        // A z value of -9.8 with facedown_lock on counts as face down.
        SensorEvent faceDown = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, -9.8f}).build();
        Shadows.shadowOf(sensors).sendSensorEventToListeners(faceDown);
        Intent next = Ui.nextStarted(home);
        while (next != null && !Intent.ACTION_MAIN.equals(next.getAction())) next = Ui.nextStarted(home);
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aFileThatCannotBeMovedOutStaysLocked() throws Exception {
        // Making FileLocker/Trip/beach.jpg a directory, holding one file named taken, blocks the
        // unlock from moving beach.jpg out to that name.
        TestStorage.write(new java.io.File(TestStorage.root(), "FileLocker/Trip/beach.jpg/taken"), 1);
        FileLockChildActivity trip = open("Trip");
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        ListView list = trip.findViewById(R.id.imageList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        trip.unLockButtonClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for two toasts. The locked copy under .valtavio must still exist, and its
        // lockedfiles row must still be there.
        Ui.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() >= 2);
        assertTrue(new java.io.File(TestStorage.root(), ".valtavio/" + beach).exists());
        assertTrue(Locker.rows(app, "lockedfiles").contains(beach + " Trip"));
    }
}
