package testutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tests' external storage: the folder that EXTERNAL_STORAGE names (pom.xml), so that
 * StorageUtils finds it as the storage root and Environment gives it as external storage. Each
 * test starts it empty but for the app's .valtavio folder.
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
