/*
 * Reports storage and RAM figures for the device and formats byte counts as text. Storage sizes
 * come from StatFs block counts on one of three places: the data directory, the primary shared
 * storage directory, or a path chosen by getExternalStorage. That path is picked from the
 * candidate list that getStorageDirectories builds from environment variables and the /storage
 * listing, followed by an existence filter. RAM figures come from ActivityManager.MemoryInfo, and
 * a single process's resident size from its /proc statm line. All methods are static and hold no
 * state beyond the compiled separator pattern.
 */
package kk.androidutils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class MemoryUtils {

    /**
     * Splits an absolute path on slashes so its last segment can be tested as a numeric user id.
     */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * Free bytes on the data partition: block size times available blocks. Both are widened to
     * long before multiplying, so 4096-byte blocks times 1,000,000 blocks (4,096,000,000) does not
     * overflow int.
     */
    public static long getAvailableDataMemorySize() {
        long size = 0;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        size = bytesAvailable;
        return size;
    }

    /**
     * Same free-space calculation, applied to whichever directory getExternalStorage selects, so
     * the storage candidates are rescanned on every call.
     */
    public static long getAvailableExternalMemorySize() {
        long size = 0;
        File path = new File(getExternalStorage());
        StatFs stat = new StatFs(path.getPath());
        long bytesAvailable = 0;
        bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        size = bytesAvailable;
        return size;
    }

    /**
     * Free space on the directory returned by Environment.getExternalStorageDirectory, which this
     * class treats as internal storage.
     */
    public static long getAvailableInternalMemorySize() {
        long size = 0;
        File path = new File(getInternalStorage());
        StatFs stat = new StatFs(path.getPath());
        long bytesAvailable = 0;
        bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        size = bytesAvailable;
        return size;
    }

    /**
     * Asks ActivityManager to fill a fresh MemoryInfo and returns its availMem byte count; the
     * context is only used to reach the system service.
     */
    public static long getAvailableRam(Context context) {
        long returningValue = 0;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        returningValue = memoryInfo.availMem;
        return returningValue;
    }

    /**
     * Chooses the last candidate in sorted order that differs from the primary shared storage
     * path. With only one candidate, or when every candidate equals that path, the first candidate
     * is returned. getStorageDirectories never returns an empty array, so index 0 is present.
     */
    public static String getExternalStorage() {
        String returningValue = "";
        String[] storageDirectories = getStorageDirectories();
        String internalDirectory = Environment.getExternalStorageDirectory()
                .toString();
        if (storageDirectories.length > 1) {
            for (String directory : storageDirectories) {
                if (!directory.equals(internalDirectory))
                    returningValue = directory;
            }
        } else {
            returningValue = storageDirectories[0];
        }
        if (TextUtils.isEmpty(returningValue)) {
            returningValue = storageDirectories[0];
        }
        return returningValue;
    }

    /**
     * Scales a byte count to the largest 1024-based unit it reaches and formats it with at most
     * two decimals and English grouping. For example, 1536 gives a base-1024 log of about 1.06, so
     * digitGroups is 1 and the result is "1.5 KB" ("1.5 kb" when english is false).
     */
    public static String getHumanReadableSizeValue(long aSize, boolean english) {
        String returnValue;
        String[] SIZE_UNITS;
        if (english) {
            SIZE_UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};
        } else {
            SIZE_UNITS = new String[]{"bytes", "kb", "mb", "gb", "tb"};
        }
        DecimalFormat dec = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        dec.applyPattern("#,##0.##");
        // Zero and negative sizes return early because their log10 is not a finite number.
        if (aSize <= 0) return "0 " + SIZE_UNITS[0];
        int digitGroups = (int) (Math.log10(aSize) / Math.log10(1024));
        returnValue = dec.format(aSize / Math.pow(1024, digitGroups)) + " "
                + SIZE_UNITS[digitGroups];
        return returnValue;
    }

    /**
     * Reads the first line of /proc/<pid>/statm and returns its second field scaled to bytes; on
     * an IOException the trace is printed and 0 is returned.
     */
    public static long getIndividualAppRam(int pid) {
        long returnValue = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/" + pid
                    + "/statm", "r");
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            // resident pages (shared ones among them) times the page size
            returnValue = Long.parseLong(toks[1]) * Os.sysconf(OsConstants._SC_PAGESIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns the primary shared storage directory path, which the other methods treat as internal
     * storage.
     */
    public static String getInternalStorage() {
        File f = Environment.getExternalStorageDirectory();
        return f.toString();
    }

    /**
     * Builds a sorted, duplicate-free list of storage roots. It starts with the emulated target
     * (with the user id appended when the primary storage path ends in a number), or else
     * EXTERNAL_STORAGE, or else a fixed default. It then adds /storage/sdcard* entries other than
     * sdcard0 and the SECONDARY_STORAGE entries, and finally drops any path that cannot be listed
     * or lists nothing.
     */
    public static String[] getStorageDirectories() {
        // Final set of paths
        final Set<String> storageDirs = new TreeSet<String>();
        String rawExternalStorage = System
                .getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                storageDirs.add("/storage/sdcard0");
            } else {
                storageDirs.add(rawExternalStorage);
            }
        } else {
            String rawUserId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // For example, "/storage/emulated/0" ends in "0", so the stored path becomes
                // EMULATED_STORAGE_TARGET plus "/0"; a non-numeric last segment leaves rawUserId
                // empty and the bare target is used.
                final String[] folders = DIR_SEPORATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(rawUserId)) {
                storageDirs.add(rawEmulatedStorageTarget);
            } else {
                storageDirs.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        File f = new File("/storage");
        String[] lists = f.list();
        if (lists != null) {
            for (String list : lists) {
                if (list.startsWith("sdcard") && !list.equalsIgnoreCase("sdcard0")) {
                    storageDirs.add(f.toString() + "/" + list);
                }
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // The variable holds several paths joined by the platform path separator, a colon on
            // Android.
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(storageDirs, rawSecondaryStorages);
        }

        // Drop directories that are missing or empty
        ArrayList<String> items = new ArrayList<String>(storageDirs);
        for (String item : items) {
            File file = new File(item);
            if (file.list() != null && file.list().length > 0) {

            } else {
                storageDirs.remove(item);
            }
        }
        // with no usable directory, the device's external storage still is one
        if (storageDirs.isEmpty()) {
            storageDirs.add(Environment.getExternalStorageDirectory().toString());
        }

        return storageDirs.toArray(new String[storageDirs.size()]);
    }

    /**
     * Total bytes on the data partition; blkSize is a long, so the product is computed in long
     * arithmetic.
     */
    public static long getTotalDataMemorySize() {
        long size = 0;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blkSize = 0;
        long noOfBlocks = 0;
        blkSize = stat.getBlockSize();
        noOfBlocks = stat.getBlockCount();
        long bytesAvailable = blkSize * noOfBlocks;
        size = bytesAvailable;
        return size;
    }

    /**
     * Total size of the directory chosen by getExternalStorage, computed like
     * getTotalDataMemorySize.
     */
    public static long getTotalExternalMemorySize() {
        long size = 0;
        File path = new File(getExternalStorage());
        StatFs stat = new StatFs(path.getPath());
        long blkSize = 0;
        long noOfBlocks = 0;
        blkSize = stat.getBlockSize();
        noOfBlocks = stat.getBlockCount();
        long bytesAvailable = blkSize * noOfBlocks;
        size = bytesAvailable;
        return size;
    }

    public static long getTotalInternalMemorySize() {
        long size = 0;
        File path = new File(getInternalStorage());
        StatFs stat = new StatFs(path.getPath());
        long blkSize = 0;
        long noOfBlocks = 0;
        blkSize = stat.getBlockSize();
        noOfBlocks = stat.getBlockCount();
        long bytesAvailable = blkSize * noOfBlocks;
        size = bytesAvailable;
        return size;
    }

    /**
     * Returns MemoryInfo.totalMem, the total RAM figure the system reports.
     */
    public static long getTotalRam(Context context) {
        long returningValue = 0;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        returningValue = memoryInfo.totalMem;
        return returningValue;
    }

    /**
     * Used RAM is totalMem minus availMem from one MemoryInfo snapshot, so both values come from
     * the same query.
     */
    public static long getUsedRam(Context context) {
        long returningValue = 0;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        long total = memoryInfo.totalMem;
        long available = memoryInfo.availMem;
        returningValue = total - available;
        return returningValue;
    }

    /**
     * Returns true when getStorageDirectories finds more than one usable root, and false when it
     * finds exactly one.
     */
    public static boolean isPhoneMemoryThere() {
        boolean returnValue = false;
        String[] storageDirectories = getStorageDirectories();
        if (storageDirectories.length > 1) {
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }


}
