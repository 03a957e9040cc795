/*
 * Exercises the older folder screen, LockedContentsFolderActivity, and the storage list,
 * DirectorySelectorActivity, under Robolectric. The store has two folders, Trip and Work, and two
 * files locked into Trip. Tests open the Trip screen through open(), then drive it with item
 * clicks, long presses, menu items and the public button handlers. They check the effect in the
 * lockedfiles and trashtable rows, in files under root and in the intents the screen starts.
 * Dialog actions end through confirm(), which presses the latest dialog's positive button.
 */
package kk.filelocker.activities;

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
import java.util.ArrayList;

import kk.filelock.FileSelectorActivity;
import kk.filelock.ImageViewerActivity;
import kk.filelocker.model.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;

/** The older version's folder screen and storage list. */
@RunWith(RobolectricTestRunner.class)
public class OlderFolderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File root;
    /**
     * Labels returned by Locker.lock; rows and intent extras carry these rather than the file
     * names.
     */
    private String beach;
    private String notes;

    @Before
    public void setUp() throws Exception {
        root = TestStorage.prepare();
        Locker.folder(app, "Trip");
        // Work gives moves a target and puts a second folder in the viewer's allfolders list.
        Locker.folder(app, "Work");
        // On screen, notes.pdf shows at row 0 and beach.jpg at row 1; the click, long-press and
        // grid positions in the tests depend on that order.
        beach = Locker.lock(app, "Trip", "beach.jpg", 10);
        notes = Locker.lock(app, "Trip", "notes.pdf", 20);
    }

    private LockedContentsFolderActivity open() {
        // folder_name chooses which folder's files are listed and also becomes the screen title.
        Intent intent = new Intent(app, LockedContentsFolderActivity.class).putExtra("folder_name", "Trip");
        LockedContentsFolderActivity trip = Robolectric.buildActivity(LockedContentsFolderActivity.class, intent).setup().get();
        // The list is loaded in the background, so callers may read it only once an adapter is
        // set.
        Ui.waitFor(() -> ((ListView) trip.findViewById(R.id.imageList)).getAdapter() != null);
        return trip;
    }

    /**
     * Presses the positive button of the latest confirmation dialog, then lets the resulting work
     * run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    @Test
    public void theFolderShowsItsFilesByNameAndOpensImagesInTheViewer() {
        LockedContentsFolderActivity trip = open();
        ListView list = trip.findViewById(R.id.imageList);
        assertEquals(2, list.getAdapter().getCount());
        FileItem newest = (FileItem) list.getAdapter().getItem(0);
        assertEquals("notes.pdf", newest.getFileName());
        // The size is the 20 bytes given to Locker.lock for notes.pdf.
        assertEquals(20, newest.getSize());
        assertEquals("Trip", trip.getTitle().toString());

        // Tapping notes.pdf starts nothing on this screen, so the next started intent is null.
        Shadows.shadowOf(list).performItemClick(0);
        assertEquals(null, Ui.nextStarted(trip));
        Shadows.shadowOf(list).performItemClick(1);
        Intent viewer = Ui.nextStarted(trip);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // fileid is the tapped file's label, childlist has two entries and allfolders includes
        // Work.
        assertEquals(beach, viewer.getStringExtra("fileid"));
        assertEquals(2, ((ArrayList<?>) viewer.getSerializableExtra("childlist")).size());
        assertTrue(viewer.getStringArrayListExtra("allfolders").contains("Work"));
    }

    @Test
    public void theSearchMatchesFileNamesAndTheGridShowsTheSameFiles() {
        LockedContentsFolderActivity trip = open();
        // Matching ignores case, so NOTES finds notes.pdf.
        trip.onSearchTextChanged("NOTES");
        Ui.waitFor(() -> trip.searchResults.size() == 1);
        assertEquals(notes, ((FileItem) ((ListView) trip.findViewById(R.id.imageList)).getAdapter().getItem(0)).getFileId());
        // An empty query brings back the full list before the view switch below.
        trip.onSearchTextChanged("");

        // The display menu item switches from list to grid and saves grid in display_view.
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.action_display_view));
        assertEquals("grid", preferences.getString("display_view", null));
        android.widget.GridView grid = trip.findViewById(R.id.imageGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Position 1 of the grid is beach.jpg, the same order as the list, so the tap opens the
        // image viewer.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(ImageViewerActivity.class.getName(), Ui.nextStartedClass(trip));
    }

    @Test
    public void selectedFilesAreMovedUnlockedOrDeleted() {
        LockedContentsFolderActivity trip = open();
        ListView list = trip.findViewById(R.id.imageList);
        // A long press on row 0 (notes.pdf) starts selection, and the title shows the count of
        // selected items.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(String.format(trip.getString(R.string.no_of_items_selected), 1), trip.getTitle().toString());
        trip.moveButtonClick(null);
        // Dialog item 0 moves notes.pdf into Work, as the row check shows, and the file leaves
        // Trip's list.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(Locker.rows(app, "lockedfiles").contains(notes + " Work"));
        assertEquals(1, list.getAdapter().getCount());

        // Edit then select all selects the one file left; the select-all item is given the title
        // Select all along with its id.
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        RoboMenuItem selectAll = new RoboMenuItem(R.id.action_selectall);
        selectAll.setTitle("Select all");
        trip.onOptionsItemSelected(selectAll);
        trip.unLockButtonClick(null);
        confirm();
        // Unlock writes beach.jpg under FileLocker/Trip and, with Trip now empty, the no-files
        // image is shown.
        assertTrue(new File(root, "FileLocker/Trip/beach.jpg").exists());
        assertEquals(View.VISIBLE, trip.findViewById(R.id.imgNoFiles).getVisibility());

        // A separate Work screen deletes the file moved there; its trash row keeps Work as the
        // folder.
        Intent work = new Intent(app, LockedContentsFolderActivity.class).putExtra("folder_name", "Work");
        LockedContentsFolderActivity workScreen = Robolectric.buildActivity(LockedContentsFolderActivity.class, work).setup().get();
        ListView workList = workScreen.findViewById(R.id.imageList);
        Ui.waitFor(() -> workList.getAdapter() != null);
        workList.getOnItemLongClickListener().onItemLongClick(workList, workList.getAdapter().getView(0, null, workList), 0, 0);
        workScreen.deleteClick(null);
        confirm();
        assertTrue(Locker.rows(app, "trashtable").contains(notes + " Work"));
    }

    @Test
    public void addingFilesGoesThroughTheStorageListWhenThereAreSeveralStorages() {
        LockedContentsFolderActivity trip = open();
        // The add button starts FileSelectorActivity directly and passes the folder name.
        trip.findViewById(R.id.fab).performClick();
        Intent add = Ui.nextStarted(trip);
        assertEquals(FileSelectorActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Trip", add.getStringExtra("foldername"));

        ActivityController<DirectorySelectorActivity> controller = Robolectric.buildActivity(DirectorySelectorActivity.class,
                new Intent(app, DirectorySelectorActivity.class).putExtra("foldername", "Trip")).setup();
        DirectorySelectorActivity storages = controller.get();
        ListView list = storages.findViewById(R.id.imageList);
        // The storage list, built on its own, shows root as its first entry.
        assertEquals(root.getPath(), ((FileItem) list.getAdapter().getItem(0)).getName());
        Shadows.shadowOf(list).performItemClick(0);
        Intent selector = Ui.nextStarted(storages);
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Choosing a storage passes its path as home_root, together with the target folder.
        assertEquals(root.getPath(), selector.getStringExtra("home_root"));
        assertEquals("Trip", selector.getStringExtra("foldername"));
        // Pausing and resuming while the selector is open leaves the list open.
        controller.pause().resume();
        assertFalse(storages.isFinishing());
        // A result delivered for the selector intent, with result code 7890 and no data, finishes
        // the storage list.
        Shadows.shadowOf(storages).receiveResult(selector, 7890, null);
        assertTrue(storages.isFinishing());
    }

    @Test
    public void leavingAfterTappingAFileThatOpensNothingClosesTheFolder() {
        Intent intent = new Intent(app, LockedContentsFolderActivity.class).putExtra("folder_name", "Trip");
        org.robolectric.android.controller.ActivityController<LockedContentsFolderActivity> trip =
                Robolectric.buildActivity(LockedContentsFolderActivity.class, intent).setup();
        ListView list = trip.get().findViewById(R.id.imageList);
        Ui.waitFor(() -> list.getAdapter() != null);
        // Row 0 is notes.pdf, which opens nothing; pausing after that tap finishes the folder
        // screen.
        Shadows.shadowOf(list).performItemClick(0);
        trip.pause();
        assertTrue(trip.get().isFinishing());
    }
}
