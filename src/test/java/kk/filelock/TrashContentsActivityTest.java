/*
 * Tests the trash screen, using a trash filled by the home screen's own delete. setUp locks three
 * top-level files and opens the home screen in list view. It then selects every row but kept.txt
 * in edit mode, deletes and confirms, and waits until trashtable holds two rows, leaving kept.txt
 * as the one locked file. Each test then opens TrashContentsActivity and waits until its
 * RecyclerView has an adapter and children before touching items. The tests cover grid and list
 * display, selection counts in the action bar title, restoring after a confirm, and emptying the
 * trash.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import inno.filelocker.R;

import java.io.File;
import java.util.List;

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

import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class TrashContentsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File storage;
    private String photo;
    private String song;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.prepare();
        // The list display makes imageList the ListView the selection loop walks, and status is
        // set to true as in the restore test.
        preferences.edit().putString("display_view", "list").putBoolean("status", true).commit();
        photo = Locker.lock(app, "default_no_folder", "cat.jpg", 20);
        song = Locker.lock(app, "default_no_folder", "song.mp3", 30);
        Locker.lock(app, "default_no_folder", "kept.txt", 5);
        // The home screen's delete puts the two files in the trash.
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.imageList);
        Ui.waitFor(() -> list.getAdapter() != null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // Rows are matched on getSourceDir against "kept.txt". The click listener is called
        // directly with a freshly made view for the row, and the index is passed as both position
        // and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((AppRecord) list.getAdapter().getItem(i)).getSourceDir();
            if (!name.equals("kept.txt")) list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
        }
        // deleteClick gets a null view; the confirm that follows presses the dialog's positive
        // button.
        home.deleteClick(null);
        confirm();
        // Two rows are expected: cat.jpg and song.mp3, while kept.txt stays locked.
        Ui.waitFor(() -> Locker.rows(app, "trashtable").size() == 2);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    private TrashContentsActivity open() {
        TrashContentsActivity trash = Robolectric.buildActivity(TrashContentsActivity.class).setup().get();
        RecyclerView items = trash.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> items.getAdapter() != null && items.getChildCount() > 0);
        return trash;
    }

    private static View item(TrashContentsActivity trash, int position) {
        RecyclerView items = trash.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this is only called after the wait for children.
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheTrashAsAGridOrAList() {
        TrashContentsActivity trash = open();
        RecyclerView items = trash.findViewById(R.id.recyclerView);
        assertEquals(2, items.getAdapter().getItemCount());
        // The trash starts as a grid; the view-type item stores false under
        // display_view_TrashContentsActivity and swaps in a non-grid layout manager.
        assertTrue(items.getLayoutManager() instanceof GridLayoutManager);

        trash.onOptionsItemSelected(new RoboMenuItem(R.id.item_view_type));
        assertFalse(preferences.getBoolean("display_view_TrashContentsActivity", true));
        assertFalse(items.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void selectsItemsOneByOneOrAllAfterAReload() {
        org.robolectric.android.controller.ActivityController<TrashContentsActivity> screen =
                Robolectric.buildActivity(TrashContentsActivity.class).setup();
        TrashContentsActivity trash = screen.get();
        RecyclerView items = trash.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> items.getAdapter() != null && items.getChildCount() > 0);
        item(trash, 0).performClick();
        assertEquals(View.VISIBLE, item(trash, 0).findViewById(R.id.imageViewOptionSelection).getVisibility());
        // The title is delete_count formatted with the number selected: 1 after one tap, then 2
        // after select all.
        assertEquals(String.format(app.getString(R.string.delete_count), 1), trash.getSupportActionBar().getTitle().toString());

        trash.onOptionsItemSelected(new RoboMenuItem(R.id.item_select_all));
        assertEquals(String.format(app.getString(R.string.delete_count), 2), trash.getSupportActionBar().getTitle().toString());

        // A reload forgets the selection, so the next select all selects again.
        screen.pause().stop().restart().resume();
        // The title returning to app_name is what this wait uses to tell that the reload has run.
        Ui.waitFor(() -> trash.getSupportActionBar().getTitle().toString().equals(app.getString(R.string.app_name)));
        trash.onOptionsItemSelected(new RoboMenuItem(R.id.item_select_all));
        assertEquals(String.format(app.getString(R.string.delete_count), 2), trash.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theSelectedFilesAreRestoredToTheLockerAfterConfirming() {
        TrashContentsActivity trash = open();
        trash.onOptionsItemSelected(new RoboMenuItem(R.id.item_select_all));
        trash.findViewById(R.id.btnDeleteSelected).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must read Ok before it is pressed.
        assertEquals(app.getString(R.string.Ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm();
        // The rows are checked only after the wait sees trashtable empty.
        Ui.waitFor(() -> Locker.rows(app, "trashtable").isEmpty());

        List<String> locked = Locker.rows(app, "lockedfiles");
        assertTrue(locked.contains(photo + " default_no_folder"));
        assertTrue(locked.contains(song + " default_no_folder"));
        // Both files return to lockedfiles under default_no_folder, and the photo's file is still
        // present in .valtavio.
        assertTrue(new File(storage, ".valtavio/" + photo).exists());
        // Files with no folder stay at the top level: no folder row is made for them.
        assertTrue(Locker.rows(app, "folderlist").isEmpty());
    }

    @Test
    public void emptyingTheTrashDeletesItsFilesForGood() {
        TrashContentsActivity trash = open();
        trash.findViewById(R.id.btnDeleteAll).performClick();
        // The empty view shows once the whole job, rows and files, is done.
        Ui.waitFor(() -> trash.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue(Locker.rows(app, "trashtable").isEmpty());
        assertFalse(new File(storage, ".valtavio/" + photo).exists());
        assertFalse(new File(storage, ".valtavio/" + song).exists());
        // Only kept.txt, which never went to the trash, remains in lockedfiles.
        assertEquals(1, Locker.rows(app, "lockedfiles").size());
    }
}
