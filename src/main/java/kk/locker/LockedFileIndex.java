/*
 * Backs up the locked-file and folder tables as a Base64-encoded JSON string in config.dat under
 * StorageUtils.appDir, and reads it back. backupData queries lockedfiles and folderlist through
 * LockedFileDatabase, builds the JSON and hands it to saveToFile. restoreData reverses this
 * through readFromFile into caller-supplied collections, and needsRestore decides when a restore
 * is due. The shared instance lives in a static field that both getInstance and the constructor
 * set.
 */
package kk.locker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockedFileIndex {

    private Context context;
    private LockedFileDatabase dbHelper;
    private SharedPreferences preferences;
    private static LockedFileIndex instance = null;

    /**
     * Constructing directly also replaces the shared instance, so getInstance afterwards returns
     * the most recently built object.
     */
    public LockedFileIndex(Context context) {
        this.context = context;
        this.dbHelper = new LockedFileDatabase(context);
        preferences = context.getSharedPreferences(
                "kk", Context.MODE_PRIVATE);
        instance = this;
    }

    public static LockedFileIndex getInstance(Context context) {
        if (instance == null) {
            instance = new LockedFileIndex(context);
        }
        return instance;
    }

    /**
     * Writes the string as a serialized Java object, replacing any earlier config.dat; the
     * directory is created first if needed, and any failure is only printed.
     */
    private void saveToFile(String data) {
        try {
            File dir = new File(StorageUtils.appDir);
            dir.mkdirs();

            ObjectOutputStream oos = new ObjectOutputStream(
                    new FileOutputStream(StorageUtils.appDir+"/config.dat"));
            oos.writeObject(data);
            oos.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns the stored string, or null when config.dat does not exist or cannot be read or cast.
     */
    private static String readFromFile() {
        try {
            File file=new File(StorageUtils.appDir+"/config.dat");
            if(file.exists()) {
                ObjectInputStream ois = new ObjectInputStream(
                        new FileInputStream(StorageUtils.appDir + "/config.dat"));
                String ret = (String) ois.readObject();
                ois.close();
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void backupData() {
        Logger.i("backupData called");
        String base64 = "";
        try {
            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();
            json.put("data", arr);
            SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
            String sql = "select * from lockedfiles";
            Cursor cursor = db.rawQuery(sql, null);
            // The count check guards the do-while, which reads a row before testing moveToNext and
            // so needs at least one row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    JSONObject obj = new JSONObject();
                    // Columns are taken by index: in lockedfiles, 0 is the file id, 4 the file
                    // name and 3 the folder name; in folderlist, 0 is the name.
                    obj.put("fileid", cursor.getString(0));
                    obj.put("filename", cursor.getString(4));
                    obj.put("foldername", cursor.getString(3));
                    arr.put(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            JSONArray folderArr = new JSONArray();
            json.put("folders", folderArr);
            db = dbHelper.helper.getReadableDatabase();
            sql = "select * from folderlist";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    JSONObject obj = new JSONObject();
                    obj.put("name", cursor.getString(0));
                    folderArr.put(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            // Encoding happens only when lockedfiles gave at least one row. With no locked files,
            // base64 stays empty and the existing config.dat is left untouched, even if folders
            // exist.
            if (arr.length() > 0) {
                base64 = Base64.encodeToString(json.toString().getBytes("UTF-8"),
                        Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (base64.length() > 0)
            saveToFile(base64);
        else
            Logger.i("base64 empty");
    }

    /**
     * Adds each backed-up entry to files keyed by its file id, so a duplicate id overwrites an
     * earlier one, and appends folder names to folders. Any read or parse failure is printed and
     * stops the restore, leaving whatever was already added in the collections.
     */
    public void restoreData(HashMap<String, LockedFileInfo> files,
                            ArrayList<String> folders) {
        try {
            String base64 = readFromFile();
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            String str = new String(bytes, "UTF-8");
            JSONObject json = new JSONObject(str);
            JSONArray arr = json.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject sobj = arr.getJSONObject(i);
                LockedFileInfo info = new LockedFileInfo();
                info.setFileName(sobj.getString("filename"));
                info.setFolderName(sobj.getString("foldername"));
                files.put(sobj.getString("fileid"), info);
            }

            arr = json.getJSONArray("folders");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                folders.add(obj.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when three things hold: config.dat exists, at least one plain file other
     * than config.dat sits in a .valtavio directory under some storage root, and lockedfiles has
     * no rows. Every other case, including any exception, returns false.
     */
    public boolean needsRestore() {
        boolean ret = false;
        try {
            File f=new File(StorageUtils.appDir+"/config.dat");
            if (f.exists()) {
                String[] roots = StorageUtils.getStorageRoots();
                int totalFiles = 0;
                for (int i = 0; i < roots.length; i++) {
                    File dir = new File(roots[i] + "/.valtavio");
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (int j = 0; j < files.length; j++) {
                                if (!files[j].isDirectory()
                                        && !files[j].getName().equals("config.dat")) {
                                    totalFiles++;
                                }
                            }
                        }
                    }
                }
                // With no such files on any root there is nothing to restore, so the database is
                // not opened.
                if (totalFiles == 0)
                    return false;


                SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
                String sql = "select * from lockedfiles";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.getCount() == 0) {
                    /**
                     * Database is empty
                     */
                    cursor.close();
                    db.close();
                    return true;
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

}
