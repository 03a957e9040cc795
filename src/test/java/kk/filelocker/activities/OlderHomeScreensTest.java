/*
 * Exercises the older home screen, LockedContentsActivity, over the locked store: a Trip folder
 * holding beach.jpg, plus cat.jpg and song.mp3 outside any folder. home() builds the screen and
 * waits for its three entries. Tests then drive the drawer filters, search, taps, selection
 * actions, the add menu, first-run routing and leaving the screen. setUp marks the first run as
 * done and stores a recovery mail, so the screen opens straight to its list. The first-run test
 * clears preferences to take the other path. Results are checked in the screen's public lists and
 * flags, in Locker table rows and in started intents.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.filelock.FileSelectorActivity;
import kk.filelock.ImageViewerActivity;
import kk.filelocker.commonui.PrefsActivity;
import kk.filelocker.commonui.RecoveryEmailActivity;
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

/** The older version's home screen, over the store that the main version's screens keep. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File root;
    /**
     * Labels returned by Locker.lock, used to find rows in lockedfiles and trashtable.
     */
    private String beach;
    private String cat;
    private String song;

    @Before
    public void setUp() throws Exception {
        root = TestStorage.prepare();
        // With these two values cleared, the screen first starts RecoveryEmailActivity, as the
        // first-run test shows.
        preferences.edit().putBoolean("isFirstTime", false).putString("recovery_mail", "me@example.com").commit();
        Locker.folder(app, "Trip");
        beach = Locker.lock(app, "Trip", "beach.jpg", 10);
        cat = Locker.lock(app, "default_no_folder", "cat.jpg", 20);
        song = Locker.lock(app, "default_no_folder", "song.mp3", 30);
    }

    private LockedContentsActivity home() {
        LockedContentsActivity home = Robolectric.buildActivity(LockedContentsActivity.class).setup().get();
        // Three entries: the Trip folder and the two loose files; beach.jpg sits inside Trip and
        // is not listed at the top level.
        Ui.waitFor(() -> home.listItems.size() == 3);
        return home;
    }

    /**
     * Calls the listener directly with a built row view and id 0; this starts selection with that
     * row.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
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
    public void theHomeListsFoldersAndLooseFilesAndTheDrawerFiltersThem() {
        LockedContentsActivity home = home();
        ListView list = home.findViewById(R.id.imageList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Trip", ((FileItem) list.getAdapter().getItem(0)).getFolderName());
        // allFiles also holds three entries, so it counts the folder entry rather than only files.
        assertEquals(3, home.allFiles.size());

        // Drawer item 2 narrows the list to two entries; select all then selects exactly those
        // two.
        home.onDrawerItemSelected(2);
        assertEquals(2, list.getAdapter().getCount());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        RoboMenuItem selectAll = new RoboMenuItem(R.id.action_selectall);
        selectAll.setTitle("Select all");
        home.onOptionsItemSelected(selectAll);
        assertEquals(2, home.selectedFiles.size());
        // Back leaves selection mode and clears the selected flag, checked here on entry 0 of
        // allFiles.
        home.onBackPressed();
        assertFalse(((FileItem) home.allFiles.get(0)).isSelected());
        // Drawer item 4 keeps only the song.
        home.onDrawerItemSelected(4);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("song.mp3", ((FileItem) list.getAdapter().getItem(0)).getName());
        // Item 1 brings back all three entries before the grid switch below.
        home.onDrawerItemSelected(1);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_display_view));
        assertEquals("grid", preferences.getString("display_view", null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageGrid).getVisibility());
        assertEquals(3, ((GridView) home.findViewById(R.id.imageGrid)).getAdapter().getCount());
    }

    @Test
    public void theSearchFindsFilesOfEveryFolderByName() {
        LockedContentsActivity home = home();
        // Search also reaches files inside folders and ignores case, so BEA finds beach.jpg in
        // Trip.
        home.onSearchQueryChanged("BEA");
        Ui.waitFor(() -> home.searchResults.size() == 1);
        assertEquals(beach, ((FileItem) ((ListView) home.findViewById(R.id.imageList)).getAdapter().getItem(0)).getFileId());
        // An empty query brings back the three home entries.
        home.onSearchQueryChanged("");
        assertEquals(3, ((ListView) home.findViewById(R.id.imageList)).getAdapter().getCount());
    }

    @Test
    public void aFolderOpensItsScreenAndAnImageTheViewerWithItsFolder() {
        LockedContentsActivity home = home();
        ListView list = home.findViewById(R.id.imageList);
        // Row 0 is the folder and opens its screen, named by folder_name.
        Shadows.shadowOf(list).performItemClick(0);
        Intent folder = Ui.nextStarted(home);
        assertEquals(LockedContentsFolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("Trip", folder.getStringExtra("folder_name"));

        // Row 2 is an image; the viewer gets a childlist with two entries and the home stays open.
        Shadows.shadowOf(list).performItemClick(2);
        Intent viewer = Ui.nextStarted(home);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) viewer.getSerializableExtra("childlist")).size());
        assertFalse(home.isFinishing());
    }

    @Test
    public void selectedFilesAreUnlockedDeletedMovedOrShared() {
        LockedContentsActivity home = home();
        ListView list = home.findViewById(R.id.imageList);
        // In edit mode a plain tap selects instead of opening; row 2 is cat.jpg, as the unlock
        // check shows.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Shadows.shadowOf(list).performItemClick(2);
        home.unLockButtonClick(null);
        confirm();
        // Loose files unlock into FileLocker/default_no_folder, and the unlock ends selection
        // mode.
        assertTrue(new File(root, "FileLocker/default_no_folder/cat.jpg").exists());
        assertFalse(Locker.rows(app, "lockedfiles").contains(cat + " default_no_folder"));
        assertFalse(home.selectionMode);

        // After cat.jpg has left, row 1 is the song; it is shared as a stream list of one item.
        longPress(list, 1);
        home.shareButClicked(null);
        Ui.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent share = (Intent) Ui.nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Move uses the same selection; dialog item 0 is Trip, so the song's row now names Trip.
        home.moveButtonClick(null);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(Locker.rows(app, "lockedfiles").contains(song + " Trip"));

        // Selecting and deleting the Trip folder sends both of its files to trashtable and removes
        // the folder row, leaving allFiles empty.
        longPress(list, 0);
        home.deleteClick(null);
        confirm();
        assertTrue(Locker.rows(app, "trashtable").contains(beach + " Trip"));
        assertTrue(Locker.rows(app, "trashtable").contains(song + " Trip"));
        assertTrue(Locker.rows(app, "folderlist").isEmpty());
        assertEquals(0, home.allFiles.size());
    }

    @Test
    public void theAddMenuAddsFilesAndNamedFolders() {
        LockedContentsActivity home = home();
        home.findViewById(R.id.add_files).performClick();
        Intent add = Ui.nextStarted(home);
        assertEquals(FileSelectorActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the home screen passes no foldername, unlike adding from the folder screen.
        assertFalse(add.hasExtra("foldername"));

        home.findViewById(R.id.add_folders).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Trip");
        confirm();
        assertEquals(1, Locker.rows(app, "folderlist").size());
        home.findViewById(R.id.add_folders).performClick();
        ((EditText) Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Work");
        confirm();
        // Work is added, giving four entries: Trip, Work and the two loose files.
        assertTrue(home.folders.contains("Work"));
        assertEquals(4, ((ListView) home.findViewById(R.id.imageList)).getAdapter().getCount());
    }

    @Test
    public void theFirstRunAsksForTheRecoveryMailAndTheMenuOpensSettingsAndUpgrade() {
        // With preferences cleared, setup starts the recovery-mail screen and writes isFirstTime
        // as false and list as the display view.
        preferences.edit().clear().commit();
        LockedContentsActivity home = Robolectric.buildActivity(LockedContentsActivity.class).setup().get();
        Ui.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RecoveryEmailActivity.class.getName(), Ui.nextStartedClass(home));
        assertFalse(preferences.getBoolean("isFirstTime", true));
        assertEquals("list", preferences.getString("display_view", null));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(PrefsActivity.class.getName(), Ui.nextStartedClass(home));
        // Drawer item 10 leaves premium false.
        home.onDrawerItemSelected(10);
        assertFalse(home.premium);
        // Rate us sets status to true.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_us));
        assertTrue(preferences.getBoolean("status", false));
    }

    @Test
    public void leavingTheHomeWithoutOpeningOneOfItsScreensClosesIt() {
        ActivityController<LockedContentsActivity> controller = Robolectric.buildActivity(LockedContentsActivity.class).setup();
        LockedContentsActivity home = controller.get();
        // Info starts NotificationActivity; a pause and resume while that screen is the one
        // started keep the home open, but the next pause finishes it.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals(kk.filelocker.commonui.NotificationActivity.class.getName(), Ui.nextStartedClass(home));
        controller.pause().resume();
        assertFalse(home.isFinishing());
        controller.pause();
        assertTrue(home.isFinishing());
    }
}
