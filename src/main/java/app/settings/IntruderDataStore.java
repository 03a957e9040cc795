/*
 * Records which app package each intruder photo belongs to, as a JSON array of objects with
 * filepath and pkg. The array is kept as a single Java-serialised String in the file intruder_data
 * under the app's files directory. Every operation reads the whole array, changes it and rewrites
 * the whole file. readJson returns null when the file is absent or unreadable, and saveJson
 * ignores write errors. getAppLabel turns a package name into its display label.
 */
package app.settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntruderDataStore {

    /**
     * When several entries share a path, the later one overwrites the earlier in the map. A parse
     * error ends the loop, and the entries read up to that point are still returned.
     */
    public static HashMap<String, String> loadEntries(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            String jsonString = readJson(activity);
            if (jsonString != null) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    hashMap.put(jsonObject.getString("filepath"), jsonObject.getString("pkg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * ObjectOutputStream writes the string in Java serialisation format, so the file can be read
     * back only through ObjectInputStream, as readJson does.
     */
    private static void saveJson(String jsonString, Activity activity) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/intruder_data"));
            oos.writeObject(jsonString);
            oos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Both branches build the same new object and differ only in the starting array. The append
     * does not check for an existing path, so duplicates can build up; loadEntries keeps the last
     * of them.
     */
    public static void addEntry(String path, String pkgName, Activity activity) {
        try {
            String jsonString = readJson(activity);
            JSONArray jsonArray;
            JSONObject jsonObject;
            if (jsonString != null) {
                jsonArray = new JSONArray(jsonString);
                jsonObject = new JSONObject();
                jsonObject.put("filepath", path);
                jsonObject.put("pkg", pkgName);
                jsonArray.put(jsonObject);
                Logger.json(jsonArray.toString());
                jsonString = jsonArray.toString();
            } else {
                jsonArray = new JSONArray();
                jsonObject = new JSONObject();
                jsonObject.put("filepath", path);
                jsonObject.put("pkg", pkgName);
                jsonArray.put(jsonObject);
                Logger.json(jsonArray.toString());
                jsonString = jsonArray.toString();
            }
            saveJson(jsonString, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry whose filepath differs from path into a new array and saves it, so all
     * duplicates of that path are dropped together. Every path through the method returns false.
     */
    public static boolean removeEntry(Activity activity, String path) {
        try {
            String jsonString = readJson(activity);
            if (jsonString != null) {
                JSONArray jsonArray1 = new JSONArray();
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!jsonObject.getString("filepath").equals(path)) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("filepath", jsonObject.getString("filepath"));
                        jsonObject1.put("pkg", jsonObject.getString("pkg"));
                        jsonArray1.put(jsonObject1);
                        Logger.i(jsonObject.getString("filepath"));
                    }
                }
                Logger.json(jsonArray1.toString());
                saveJson(jsonArray1.toString(), activity);
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Content that is not a String makes the cast throw; the exception is caught, and null is
     * returned, just as for a missing file.
     */
    private static String readJson(Activity activity) {
        String json = null;
        try {
            if (new File(activity.getFilesDir() + "/intruder_data").exists()) {
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/intruder_data"))) {
                    json = (String) ois.readObject();
                }
            }
        } catch (Exception ex) {
        }
        return json;
    }

    public static String getAppLabel(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Yields an empty string when the package is not installed; otherwise the label's
        // CharSequence is cast to String.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
    }
}
