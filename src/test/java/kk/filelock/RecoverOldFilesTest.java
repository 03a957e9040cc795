/*
 * Tests the backup index of locked files and the restore built on it. SplashScreen writes the
 * index to .valtavio/config.dat. After the database tables are wiped, the home screen offers a
 * restore that rebuilds the rows from that index. setUp saves a PIN and locks two files: one in
 * the folder Trip and one under default_no_folder, so both a folder row and a top-level file are
 * covered. loseTheDatabase empties lockedfiles and folderlist but leaves the locked files and the
 * index, which is the state the restore must recover from.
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
import android.widget.TextView;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kk.locker.LockedFileIndex;
import kk.locker.LockedFileInfo;
import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.LockedFileDatabase;

/** The backup index of the locked files and the recovery of files the database lost. */
@RunWith(RobolectricTestRunner.class)
public class RecoverOldFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File storage;
    private String photo;
    private String song;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.prepare();
        Ui.savePin(app, "1357");
        Locker.folder(app, "Trip");
        photo = Locker.lock(app, "Trip", "beach.jpg", 10);
        song = Locker.lock(app, "default_no_folder", "song.mp3", 20);
    }

    private void loseTheDatabase() {
        LockedFileDatabase database = new LockedFileDatabase(app);
        database.deleteAllRows("lockedfiles");
        database.deleteAllRows("folderlist");
    }

    @Test
    public void theStartBacksUpTheIndexButAnEmptyDatabaseDoesNotOverwriteIt() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(new File(storage, ".valtavio/config.dat").exists());
        loseTheDatabase();
        // This second splash run sees an empty database; the index read back afterwards must still
        // hold both files and the Trip folder.
        Robolectric.buildActivity(SplashScreen.class).setup();

        HashMap<String, LockedFileInfo> files = new HashMap<>();
        ArrayList<String> folders = new ArrayList<>();
        LockedFileIndex.getInstance(app).restoreData(files, folders);
        assertEquals("beach.jpg", files.get(photo).getFileName());
        assertEquals("Trip", files.get(photo).getFolderName());
        assertEquals(List.of("Trip"), folders);
        // needsRestore must report true while the database is empty and the index still lists
        // files.
        assertTrue(LockedFileIndex.getInstance(app).needsRestore());
    }

    @Test
    public void theHomeScreenOffersTheRestoreWhichBringsTheFilesBack() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        loseTheDatabase();
        // status is set to true before the home screen is built, as the trash tests' setup also
        // does.
        preferences.edit().putBoolean("status", true).commit();

        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        Intent recovery = Ui.nextStarted(home);
        assertEquals(RecoverOldFilesActivity.class.getName(), recovery.getComponent().getClassName());

        RecoverOldFilesActivity screen = Robolectric.buildActivity(RecoverOldFilesActivity.class, recovery).setup().get();
        screen.findViewById(R.id.restore_click).performClick();
        TextView message = screen.findViewById(R.id.text_msg);
        Ui.waitFor(() -> message.getText().toString().startsWith("We have recovered"));
        // setUp locked two files, so the message must count 2.
        assertEquals("We have recovered 2 files from your device.", message.getText().toString());

        List<String> rows = Locker.rows(app, "lockedfiles");
        // Both lists are sorted so row order does not matter; each row reads as the locked name, a
        // space and the folder name, for example the photo's name followed by " Trip".
        Collections.sort(rows);
        List<String> expected = new ArrayList<>(List.of(photo + " Trip", song + " default_no_folder"));
        Collections.sort(expected);
        assertEquals(expected, rows);
        assertEquals(List.of("Trip"), Locker.rows(app, "folderlist"));
        // Once the restore is done the flag must be false, unlike in the first test.
        assertFalse(LockedFileIndex.getInstance(app).needsRestore());
    }
}
