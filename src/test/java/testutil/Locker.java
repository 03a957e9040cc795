package testutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valtavio.commonutils.LockedFileDatabase;

/** Locked files and folders as the app stores them: a file in .valtavio and its database row. */
public final class Locker {

    private static long nextId = 1_600_000_000_000L;

    private Locker() {
    }

    public static void folder(Context context, String name) {
        ContentValues row = new ContentValues();
        row.put("foldername", name);
        new LockedFileDatabase(context).insertRow(row, "folderlist");
    }

    /** Locks a file of this name and size into the folder ("default_no_folder" for none); returns its id. */
    public static String lock(Context context, String folder, String name, int size) throws IOException {
        String fileId = (nextId++) + ".flock";
        File locked = TestStorage.write(new File(TestStorage.root(), ".valtavio/" + fileId), size);
        ContentValues row = new ContentValues();
        row.put("fileid", fileId);
        row.put("filepath", TestStorage.root() + "/DCIM/" + name);
        row.put("lockedfilepath", locked.getPath());
        row.put("foldername", folder);
        row.put("filename", name);
        row.put("datestring", String.valueOf(nextId));
        row.put("filesize", String.valueOf(size));
        row.put("thumbnailpath", "");
        row.put("duration", "");
        new LockedFileDatabase(context).insertRow(row, "lockedfiles");
        return fileId;
    }

    /** The rows of a table as "fileid folder" (folderlist: the folder names). */
    public static List<String> rows(Context context, String table) {
        SQLiteDatabase db = new LockedFileDatabase(context).helper.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        String query = table.equals("folderlist") ? "select foldername from folderlist" : "select fileid, foldername from " + table;
        try (Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getColumnCount() == 1 ? cursor.getString(0) : cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        db.close();
        return rows;
    }
}
