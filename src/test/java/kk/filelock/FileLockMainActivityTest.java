/*
 * Drives the home screen activity under Robolectric against a prepared storage root and a locker
 * database holding two folders and three locked files. Each test then checks what the screen
 * shows, which activities it starts, and which database rows, preferences and files change. Every
 * test builds the activity through start(), which waits until the list or the grid has an adapter,
 * because content may not be attached when setup returns. The helpers read rows back by each
 * AppRecord's getSourceDir value and tap rows by calling the adapter's click listener directly.
 * Actions that raise a dialog are finished by confirm(), which presses the newest AlertDialog's
 * positive button and lets the looper run.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;


import inno.filelocker.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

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

import app.settings.IndividualSettingActivity;
import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class FileLockMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences of the test application. Tests write them to set the view mode,
     * the rating counter and the storage grant before starting the activity, and read them to
     * check what it saved.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Root returned by TestStorage.prepare(). Locked files are checked under its .valtavio
     * directory and unlocked ones under FileLocker.
     */
    private File storage;
    /**
     * Ids returned by Locker.lock for the seeded files. Database rows are compared as "<id>
     * <folder>" strings built from them.
     */
    private String photo;
    private String song;
    private String tripPhoto;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.prepare();
        // List mode and status true are set before every start. theFifthStartAsksForARating
        // overrides status with false to get the rating prompt.
        preferences.edit().putString("display_view", "list").putBoolean("status", true).commit();
        // Seeds the folders Trip and Work, one file inside Trip and two in default_no_folder. The
        // home list shows beach.jpg only when a filter looks inside folders.
        Locker.folder(app, "Trip");
        Locker.folder(app, "Work");
        tripPhoto = Locker.lock(app, "Trip", "beach.jpg", 10);
        photo = Locker.lock(app, "default_no_folder", "cat.jpg", 20);
        song = Locker.lock(app, "default_no_folder", "song.mp3", 30);
    }

    private FileLockMainActivity start() {
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        // The display_view preference decides which of the two views the activity fills, so the
        // wait accepts either adapter.
        Ui.waitFor(() -> list(home).getAdapter() != null || ((AdapterView<?>) home.findViewById(R.id.imageGrid)).getAdapter() != null);
        return home;
    }

    private static ListView list(FileLockMainActivity home) {
        return home.findViewById(R.id.imageList);
    }

    /**
     * Joins each list row's getSourceDir with single spaces and trims the last space, giving for
     * example "Trip Work song.mp3 cat.jpg". It reads only the list view, so it is only meaningful
     * in list mode.
     */
    private static String names(FileLockMainActivity home) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(home).getAdapter().getCount(); i++) {
            names.append(((AppRecord) list(home).getAdapter().getItem(i)).getSourceDir()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Finds the first row whose getSourceDir equals name, builds its view through the adapter and
     * calls the item click listener with that position as both position and id. It throws
     * AssertionError when no row matches, so a misspelled name fails loudly instead of doing
     * nothing.
     */
    private static void tap(FileLockMainActivity home, String name) {
        ListView list = list(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AppRecord) list.getAdapter().getItem(i)).getSourceDir())) {
                View row = list.getAdapter().getView(i, null, list);
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null when there is
     * none. It is used to reach the list inside the popup window's content view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps an item of the popup menu on screen. */
    static void choosePopupItem(int itemId) {
        // The first idle lets the popup appear. Its ListView is then searched for the MenuItem
        // with the wanted id, and the second idle lets the chosen action run. Throws
        // AssertionError when no item has that id.
        Ui.waitFor(() -> true);
        android.widget.PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(window.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                Ui.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    /**
     * Presses the positive button of the most recent dialog and idles so its work is applied.
     * Callers rely on the wanted dialog being the latest one shown.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    @Test
    public void showsFoldersThenFilesAsAListOrAGrid() {
        FileLockMainActivity home = start();
        // Folders come first, then song.mp3 before cat.jpg. beach.jpg is absent because it lies
        // inside Trip.
        assertEquals("Trip Work song.mp3 cat.jpg", names(home));
        assertEquals(View.VISIBLE, list(home).getVisibility());

        // The display-view action switches to the grid and stores "grid" in the same preference
        // that start() reads.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_display_view));
        assertEquals("grid", preferences.getString("display_view", null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageGrid).getVisibility());
    }

    @Test
    public void inTheGridATapOpensAFolderAndALongPressSelectsWithTheCountAsTitle() {
        // Grid mode is set before start so the activity fills imageGrid instead of the list.
        preferences.edit().putString("display_view", "grid").commit();
        FileLockMainActivity home = start();
        androidx.appcompat.widget.Toolbar toolbar = home.findViewById(R.id.my_awesome_toolbar);
        assertEquals(home.getString(R.string.app_name), String.valueOf(toolbar.getTitle()));
        android.widget.GridView grid = home.findViewById(R.id.imageGrid);
        // Positions of Trip and cat.jpg are looked up because this test does not depend on the
        // grid's order.
        int trip = 0, cat = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String name = ((AppRecord) grid.getAdapter().getItem(i)).getSourceDir();
            if (name.equals("Trip")) trip = i;
            if (name.equals("cat.jpg")) cat = i;
        }
        // A tap on a folder starts an activity carrying the folder's name in the folder_name
        // extra.
        grid.performItemClick(grid.getAdapter().getView(trip, null, grid), trip, trip);
        assertEquals("Trip", Ui.nextStarted(home).getStringExtra("folder_name"));

        // A long press on a file enters selection, and the toolbar title changes from the app name
        // to the selected count.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(cat, null, grid), cat, cat);
        assertEquals("1 selected", String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void filtersByTypeAndSearchesByName() {
        FileLockMainActivity home = start();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the second filter entry and confirming leaves only the two jpg files, including
        // beach.jpg from inside Trip, in either order.
        filter.getListView().setItemChecked(1, true);
        confirm();
        Ui.waitFor(() -> names(home).equals("beach.jpg cat.jpg") || names(home).equals("cat.jpg beach.jpg"));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // The filter is reopened and its first entry checked before the name search, after which
        // "son" leaves only song.mp3.
        filter.getListView().setItemChecked(0, true);
        confirm();
        home.onSearchQuery("son");
        Ui.waitFor(() -> names(home).equals("song.mp3"));
    }

    @Test
    public void createsAFolderAndOpensIt() {
        FileLockMainActivity home = start();
        // The add action opens a popup menu, and its add-folder item is picked through
        // choosePopupItem.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        choosePopupItem(R.id.popup_m_add_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Holiday");
        confirm();
        // The new folder is written to folderlist and then opened in FileLockChildActivity with
        // its name as the extra.
        assertTrue(Locker.rows(app, "folderlist").contains("Holiday"));
        Intent open = Ui.nextStarted(home);
        assertEquals(FileLockChildActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Holiday", open.getStringExtra("folder_name"));
    }

    /**
     * Enters edit mode through the action bar, then taps each name in turn. Tapping a name a
     * second time deselects it, as deselectingOneFolderKeepsTheOtherSelected relies on.
     */
    private void select(FileLockMainActivity home, String... names) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        for (String name : names) tap(home, name);
    }

    @Test
    public void unlockMovesTheFileBackOutOfTheLocker() {
        FileLockMainActivity home = start();
        select(home, "cat.jpg");
        // Unlock is confirmed through a dialog and completes asynchronously. The test therefore
        // waits for the file to appear under FileLocker/default_no_folder before checking that the
        // locked copy and its lockedfiles row are gone.
        home.unLockButtonClick(null);
        confirm();
        File unlocked = new File(storage, "FileLocker/default_no_folder/cat.jpg");
        Ui.waitFor(unlocked::exists);
        assertFalse(new File(storage, ".valtavio/" + photo).exists());
        assertFalse(Locker.rows(app, "lockedfiles").contains(photo + " default_no_folder"));
    }

    @Test
    public void deletingAFolderPutsItsFilesInTheTrash() {
        FileLockMainActivity home = start();
        select(home, "Trip");
        home.deleteClick(null);
        confirm();
        // Each file's trash row is written before its lockedfiles row goes: wait for both.
        Ui.waitFor(() -> Locker.rows(app, "trashtable").contains(tripPhoto + " Trip")
                && !Locker.rows(app, "lockedfiles").contains(tripPhoto + " Trip"));
        // After the folder is deleted, Trip leaves folderlist and only the two default_no_folder
        // rows remain in lockedfiles. The Trip file itself stays under .valtavio, now referenced
        // by its trashtable row.
        assertFalse(Locker.rows(app, "folderlist").contains("Trip"));
        assertEquals(Arrays.asList(photo + " default_no_folder", song + " default_no_folder"), sorted(Locker.rows(app, "lockedfiles")));
        assertTrue(new File(storage, ".valtavio/" + tripPhoto).exists());
    }

    /**
     * Sorts the list in place and returns it, so the order in which the database returns rows does
     * not affect the comparison.
     */
    private static java.util.List<String> sorted(java.util.List<String> rows) {
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void movesFilesToAFolder() {
        FileLockMainActivity home = start();
        select(home, "song.mp3");
        home.moveButtonClick(null);
        // Picking the move dialog's second entry moves the song into Work, as the lockedfiles row
        // check shows.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Ui.waitFor(() -> true);
        assertTrue(Locker.rows(app, "lockedfiles").contains(song + " Work"));
    }

    @Test
    public void deselectingOneFolderKeepsTheOtherSelected() {
        FileLockMainActivity home = start();
        // Trip is tapped twice, so only Work stays selected and only Work is deleted.
        select(home, "Trip", "Work", "Trip");
        home.deleteClick(null);
        confirm();
        Ui.waitFor(() -> !Locker.rows(app, "folderlist").contains("Work"));
        assertTrue(Locker.rows(app, "folderlist").contains("Trip"));
    }

    @Test
    public void newIntruderPhotosOpenTheBreakInPageAtStart() {
        // A non-zero new_intruder_count makes the home screen open the break-in settings page.
        // That start comes some time after setup, so the test waits for it.
        preferences.edit().putInt("new_intruder_count", 2).commit();
        FileLockMainActivity home = start();
        Ui.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent next = Ui.nextStarted(home);
        assertEquals(IndividualSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.SettingType.BREAK_ALERT, next.getSerializableExtra("type"));
    }

    @Test
    public void theFifthStartAsksForARating() {
        // With status false and the counter at 4, the first start raises the counter to 5 and the
        // second start shows the rating prompt.
        preferences.edit().putBoolean("status", false).putInt("value", 4).commit();
        start();
        assertEquals(5, preferences.getInt("value", 0));
        FileLockMainActivity home = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rating_string), Shadows.shadowOf(prompt).getMessage().toString());
        // Accepting the prompt sets status to true and starts a view of a market URI for the app's
        // package.
        confirm();
        assertTrue(preferences.getBoolean("status", false));
        assertEquals("market://details?id=inno.filelocker", Ui.nextStarted(home).getData().toString());
    }

    @Test
    public void theDrawerOpensTheSettingsPagesThemesAndHelp() {
        FileLockMainActivity home = start();
        // The home action opens the drawer before its entries are clicked. Each entry, and the
        // trash action, starts its own activity, and the tests read these one at a time.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        home.findViewById(R.id.drawer_secret_door).performClick();
        Intent page = Ui.nextStarted(home);
        assertEquals(IndividualSettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MainActivity.SettingType.SECRET_DOOR, page.getSerializableExtra("type"));
        home.findViewById(R.id.drawer_theme).performClick();
        assertEquals(app.settings.ThemeSettingsActivity.class.getName(), Ui.nextStartedClass(home));
        home.findViewById(R.id.drawer_help).performClick();
        assertEquals(HelpActivity.class.getName(), Ui.nextStartedClass(home));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_trash));
        assertEquals(TrashContentsActivity.class.getName(), Ui.nextStartedClass(home));
    }

    @Test
    public void aPhotoTakenFromTheHomeScreenIsLockedUnderItsOwnId() throws Exception {
        // CAMERA is granted so the camera popup item starts a capture instead of asking for
        // permission.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        FileLockMainActivity home = start();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        choosePopupItem(R.id.popup_m_camera_photo);
        Intent capture = Ui.nextStarted(home);
        // The target file id is read from the static LockedFilesActivity.captureFileName. A
        // 42-byte file is written there before RESULT_OK is delivered, standing in for the
        // camera's output.
        String fileId = LockedFilesActivity.captureFileName;
        TestStorage.write(new File(storage, ".valtavio/" + fileId), 42);
        Shadows.shadowOf(home).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        assertTrue(Locker.rows(app, "lockedfiles").contains(fileId + " default_no_folder"));
        // The new file is listed under its id with .flock replaced by .jpg.
        assertTrue(names(home).contains(fileId.replace(".flock", ".jpg")));
    }

    @Test
    public void theSdCardGrantIsKeptWhenItsRootWasPicked() {
        FileLockMainActivity home = start();
        // The saved root and the picked tree URI name the same volume id, so onActivityResult
        // keeps the grant by storing the URI and setting the permission flag.
        preferences.edit().putString("storage_test_root", "/storage/1234-ABCD").commit();
        Intent picked = new Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "1234-ABCD:"));
        home.onActivityResult(42, android.app.Activity.RESULT_OK, picked);
        assertEquals(picked.getData().toString(), preferences.getString("storage_test_external_uri", null));
        assertTrue(preferences.getBoolean("storage_test_external_storage_permission", false));
    }

    @Test
    public void aFileWithoutADateIsListedWithTheOthers() {
        // Blanks the song's datestring directly in the database. The song is still listed, but now
        // after cat.jpg.
        new valtavio.commonutils.LockedFileDatabase(app).helper.getWritableDatabase()
                .execSQL("update lockedfiles set datestring='' where fileid=?", new Object[]{song});
        assertEquals("Trip Work cat.jpg song.mp3", names(start()));
    }

    @Test
    public void aReusedRowKeepsItsOwnFileIcon() throws Exception {
        // A fourth locked file makes the list Trip, Work, notes.pdf, song.mp3, cat.jpg, with
        // notes.pdf at position 2.
        Locker.lock(app, "default_no_folder", "notes.pdf", 40);
        FileLockMainActivity home = start();
        android.widget.ListAdapter adapter = list(home).getAdapter();
        // A row is first built for the last item and then reused as convertView for notes.pdf.
        // This checks that work started for the earlier item does not leave its icon on the reused
        // row.
        View row = adapter.getView(names(home).split(" ").length - 1, null, list(home));
        row = adapter.getView(2, row, list(home));
        assertEquals("notes.pdf", ((AppRecord) adapter.getItem(2)).getSourceDir());
        // Forty rounds of 50 ms looper time plus a 25 ms real sleep give background icon loading
        // time to post its result.
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        android.widget.ImageView icon = row.findViewById(R.id.iconImg);
        // The drawable must come from the resource id getFileIcon returns for a .pdf path.
        assertEquals(valtavio.commonutils.ImageUtils.getFileIcon(storage + "/DCIM/notes.pdf", false),
                Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
