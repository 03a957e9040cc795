/*
 * Checks that once the .valtavio entry is deleted from the prepared test storage root,
 * StorageUtils gives that root for a path under it and MemoryUtils reports the same directory.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void withNoUsableRootTheExternalStorageIsTheRoot() {
        File root = TestStorage.prepare();
        new File(root, ".valtavio").delete();
        // Nulling the static storageRoots field before and after keeps roots found by other tests
        // out of this one, and this one's out of theirs.
        ReflectionHelpers.setStaticField(StorageUtils.class, "storageRoots", null);
        try {
            assertEquals(root.getPath(), StorageUtils.findStorageRootFor(root + "/DCIM/a.jpg"));
            assertEquals(root.getPath(), kk.androidutils.MemoryUtils.getExternalStorage());
        } finally {
            ReflectionHelpers.setStaticField(StorageUtils.class, "storageRoots", null);
        }
    }
}
