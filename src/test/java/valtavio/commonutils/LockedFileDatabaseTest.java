/*
 * Runs LockedFileDatabase on Robolectric's SQLite to check its row operations on the lockedfiles
 * table and that its schema holds all four tables. The insert helper writes a fileid and
 * foldername pair, and rows reads the table back through the helper field as a string like
 * 1=Photos 2=Music.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockedFileDatabaseTest {

    /**
     * JUnit builds a new test instance, and so a new LockedFileDatabase, for each test method.
     */
    private final LockedFileDatabase database = new LockedFileDatabase(RuntimeEnvironment.getApplication());

    private void insert(String fileId, String folder) {
        ContentValues values = new ContentValues();
        values.put("fileid", fileId);
        values.put("foldername", folder);
        database.insertRow(values, "lockedfiles");
    }

    private String rows() {
        SQLiteDatabase db = database.helper.getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        // Ordering by fileid makes the string independent of storage order; try-with-resources
        // closes the cursor before the database is closed.
        try (Cursor cursor = db.rawQuery("select fileid, foldername from lockedfiles order by fileid", null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
            }
        }
        db.close();
        // trim drops the space after the last row, so an empty table gives the empty string the
        // last assertion expects.
        return rows.toString().trim();
    }

    @Test
    public void insertsMovesAndDeletesLockedFileRows() {
        insert("1", "Photos");
        insert("2", "Photos");
        insert("3", "Music");
        // Arguments are new folder, file id, table: only file 2 moves from Photos to Music, file 1
        // stays.
        database.updateFolderName("Music", "2", "lockedfiles");
        assertEquals("1=Photos 2=Music 3=Music", rows());

        database.deleteByFileId("lockedfiles", "1");
        assertEquals("2=Music 3=Music", rows());
        insert("4", "Photos");
        // Removes every Music row, here files 2 and 3, leaving only the newly inserted 4.
        database.deleteByFolderName("lockedfiles", "Music");
        assertEquals("4=Photos", rows());
        database.deleteAllRows("lockedfiles");
        assertEquals("", rows());
    }

    @Test
    public void createsEveryTableOfTheLocker() {
        SQLiteDatabase db = database.helper.getReadableDatabase();
        // sqlite_master lists the schema, so the count reaches 4 only when all four named tables
        // exist.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name in"
                + " ('lockedfiles','folderlist','logininfo','trashtable')", null)) {
            assertEquals(4, cursor.getCount());
        }
        db.close();
    }
}
