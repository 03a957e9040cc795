package kk.filelock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import kk.appinfo.AppRecord;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

/** What the image viewer does to the locked image on screen, on the locker's store. */
public final class ImageViewerRecords {

    private ImageViewerRecords() {
    }

    public static String lockedPath(AppRecord record) {
        return StorageUtils.findStorageRootByName(record.getLabel()) + "/.valtavio/" + record.getLabel();
    }

    /** A copy of the locked file, under its own name, in the share folder. */
    public static Uri shareCopy(AppRecord record) {
        new File(StorageUtils.shareDir).mkdirs();
        File copy = new File(StorageUtils.shareDir, record.getSourceDir());
        FileOps.copyFileByPath(lockedPath(record), copy.getPath());
        return Uri.fromFile(copy);
    }

    /** Moves the file out to <root>/FileLocker/<folder>/<name> and, once it is there, drops its row. */
    public static void unlock(LockedFileDatabase database, AppRecord record) {
        String root = StorageUtils.findStorageRootByName(record.getLabel());
        File folder = new File(root + "/FileLocker/" + record.getDataDir());
        if (!folder.exists()) {
            FileOps.createDirectory(new File(root + "/FileLocker"));
            FileOps.createDirectory(folder);
        }
        if (FileOps.moveFile(lockedPath(record), folder.getPath() + "/" + record.getSourceDir()))
            database.deleteByFileId("lockedfiles", record.getLabel());
    }

    /** Moves the row to the trash (trashtable); the file stays locked. */
    public static void delete(LockedFileDatabase database, AppRecord record) {
        SQLiteDatabase db = database.helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        try (Cursor cursor = db.rawQuery("select * from lockedfiles where fileid=?", new String[]{record.getLabel()})) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) values.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        db.close();
        if (values.size() > 0) database.insertRow(values, "trashtable");
        database.deleteByFileId("lockedfiles", record.getLabel());
    }
}
