/*
 * Drives the file picker that locks files into a locker folder, over a storage root seeded with
 * files in DCIM and Docs, one under Android/data and one in a hidden folder. Each test opens the
 * picker with a foldername extra, moves through the tree by tapping list entries, and reads what
 * is shown through each FileItem's name. Locking is checked through the lockedfiles and folderlist
 * rows, the size of the stored copy under .valtavio, and the activity's result code and finishing
 * state.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import inno.filelocker.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import kk.filelocker.model.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.prepare();
        // The second argument is the file length in bytes, as the 300-byte check after locking
        // shows. The distinct sizes let the stored copy be matched by its length.
        TestStorage.write(new File(storage, "DCIM/beach.jpg"), 300);
        TestStorage.write(new File(storage, "DCIM/clip.mp4"), 200);
        TestStorage.write(new File(storage, "Docs/notes.txt"), 100);
        // The Android/data and hidden images exist so the photo filter test can show they are
        // skipped.
        TestStorage.write(new File(storage, "Android/data/cache.jpg"), 10);
        TestStorage.write(new File(storage, ".hidden/secret.jpg"), 10);
    }

    /**
     * Starts the picker for the locker folder named in the foldername extra. With Trip, locking
     * also creates that folder in folderlist.
     */
    private FileSelectorActivity open(String folder) {
        Intent intent = new Intent(app, FileSelectorActivity.class).putExtra("foldername", folder);
        return Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
    }

    private static List<String> shown(FileSelectorActivity selector) {
        ListView list = selector.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Looks the name up in the currently shown entries and clicks that position.
     */
    private static void tap(FileSelectorActivity selector, String name) {
        ListView list = selector.findViewById(R.id.list);
        int position = shown(selector).indexOf(name);
        list.performItemClick(null, position, position);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    @Test
    public void browsesFromTheStorageRootAndGoesUp() {
        // The picker opens at the storage root. Back from DCIM returns to the root, and back at
        // the root finishes the activity.
        FileSelectorActivity selector = open("default_no_folder");
        assertTrue(shown(selector).containsAll(List.of("DCIM", "Docs")));
        tap(selector, "DCIM");
        assertEquals(List.of("beach.jpg", "clip.mp4"), shown(selector));
        selector.onBackPressed();
        assertTrue(shown(selector).contains("Docs"));
        selector.onBackPressed();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void locksTheSelectedFilesIntoTheFolder() {
        FileSelectorActivity selector = open("Trip");
        tap(selector, "DCIM");
        tap(selector, "beach.jpg");
        // Locking asks for confirmation. Afterwards the original is gone, one row "<id> Trip"
        // exists, and the copy under .valtavio keeps the 300-byte length.
        selector.onOptionsItemSelected(new RoboMenuItem(R.id.action_lock));
        confirm();

        assertFalse(new File(storage, "DCIM/beach.jpg").exists());
        List<String> rows = Locker.rows(app, "lockedfiles");
        assertEquals(1, rows.size());
        String fileId = rows.get(0).split(" ")[0];
        assertEquals(fileId + " Trip", rows.get(0));
        assertEquals(300, new File(storage, ".valtavio/" + fileId).length());
        assertEquals(List.of("Trip"), Locker.rows(app, "folderlist"));
        // On success the picker sets result code 7890 and finishes.
        assertEquals(7890, Shadows.shadowOf(selector).getResultCode());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void selectsAllFilesOfTheFolderButNotItsFolders() {
        FileSelectorActivity selector = open("default_no_folder");
        tap(selector, "DCIM");
        View selectAll = selector.findViewById(R.id.select_all_button);
        // Select all picks the two files shown in DCIM, and a second press empties selectedFiles.
        selectAll.performClick();
        assertEquals(2, selector.selectedFiles.size());
        selectAll.performClick();
        assertEquals(0, selector.selectedFiles.size());
    }

    @Test
    public void thePhotoFilterFindsImagesOnEveryRootButNotInHiddenOrAndroidFolders() {
        FileSelectorActivity selector = open("default_no_folder");
        // The photo filter searches from the root, so beach.jpg is found without opening DCIM.
        // cache.jpg under Android and secret.jpg in the hidden folder are left out.
        selector.filterButtonClick(null);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.getListView().setItemChecked(1, true);
        confirm();
        Ui.waitFor(() -> shown(selector).contains("beach.jpg"));
        assertEquals(List.of("beach.jpg"), shown(selector));
    }

    @Test
    public void sortsByTheChosenOrder() {
        FileSelectorActivity selector = open("default_no_folder");
        tap(selector, "DCIM");
        selector.sortByButClicked(null);
        // The sort entry at index 4 is saved as sort_order 5 and puts clip.mp4 before beach.jpg.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertEquals(5, preferences.getInt("sort_order", 0));
        assertEquals(List.of("clip.mp4", "beach.jpg"), shown(selector));
    }

    @Test
    public void filesOnTheSdCardNeedItsAccessAndLargeOnesAWarning() throws Exception {
        // Saving the test root as storage_test_root makes its files count as SD card files, so
        // locking them first needs the tree grant.
        preferences.edit().putString("storage_test_root", storage.getPath()).commit();
        try (RandomAccessFile big = new RandomAccessFile(new File(storage, "DCIM/movie.mp4"), "rw")) {
            // setLength makes a 157,286,400-byte (150 MiB) file without writing data, large enough
            // for the large-file warning.
            big.setLength(150L * 1024 * 1024);
        }
        FileSelectorActivity selector = open("default_no_folder");
        tap(selector, "DCIM");
        tap(selector, "movie.mp4");
        selector.onOptionsItemSelected(new RoboMenuItem(R.id.action_lock));
        confirm();
        // Without the grant flag, confirming the lock starts the document tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, Ui.nextStarted(selector).getAction());

        // Once the grant flag is set, the same lock shows the large-file message.
        preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
        selector.onOptionsItemSelected(new RoboMenuItem(R.id.action_lock));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_large_msg), Shadows.shadowOf(warning).getMessage().toString());
    }

    @Test
    public void theStoragePickerOpensTheSelectorAtThePickedRoot() {
        // With only the test root available, the storage picker lists one row. Tapping it starts
        // the file picker with that root as home_root and the locker folder passed on.
        DirectorySelectorActivity picker = Robolectric.buildActivity(DirectorySelectorActivity.class,
                new Intent(app, DirectorySelectorActivity.class).putExtra("foldername", "Trip")).setup().get();
        ListView roots = picker.findViewById(R.id.imageList);
        assertEquals(1, roots.getAdapter().getCount());
        roots.performItemClick(null, 0, 0);
        Intent selector = Ui.nextStarted(picker);
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(storage.getPath(), selector.getStringExtra("home_root"));
        assertEquals("Trip", selector.getStringExtra("foldername"));
    }
}
