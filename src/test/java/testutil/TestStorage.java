package testutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;

import kk.applock.lock_ui.AppLockManager;
import kk.locker.LockedFileIndex;
import valtavio.commonutils.StorageAccess;

/**
 * The tests' external storage: the folder that EXTERNAL_STORAGE names (pom.xml), so that
 * StorageUtils finds it as the storage root and Environment gives it as external storage. Each
 * test starts it empty but for the app's .valtavio folder. Robolectric starts a new Application
 * for each test in one process, so the app's singletons also forget what they kept of the last one.
 */
public final class TestStorage {

    private TestStorage() {
    }

    public static File root() {
        return new File(System.getenv("EXTERNAL_STORAGE"));
    }

    public static File prepare() {
        File root = root();
        delete(root);
        new File(root, ".valtavio").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ReflectionHelpers.setStaticField(StorageAccess.class, "prefs", null);
        ReflectionHelpers.setStaticField(LockedFileIndex.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        return root;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
