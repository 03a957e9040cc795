/*
 * Robolectric tests of the memory, cache, resource and process-memory helpers, each checked
 * against fixed numbers or against values the host system reports.
 */
package kk.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void formatsSizesInEitherUnitSet() {
        assertEquals("0 B", MemoryUtils.getHumanReadableSizeValue(0, true));
        assertEquals("512 B", MemoryUtils.getHumanReadableSizeValue(512, true));
        // 1536 bytes is 1536 / 1024 = 1.5 KB. The true flag gives upper-case units, while false
        // gives lower case, so 2 GiB reads "2 gb".
        assertEquals("1.5 KB", MemoryUtils.getHumanReadableSizeValue(1536, true));
        assertEquals("2 gb", MemoryUtils.getHumanReadableSizeValue(2L * 1024 * 1024 * 1024, false));
    }

    @Test
    public void bitmapCacheKeepsTheFirstBitmapOfAKey() {
        // The cache is set up first and cleared at the end, so the shared state does not carry
        // over to later tests.
        CacheUtils.init();
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CacheUtils.addBitmapToMemoryCache("a", first);
        // Adding a second bitmap under the same key is ignored, and the first one is still
        // returned.
        CacheUtils.addBitmapToMemoryCache("a", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertSame(first, CacheUtils.getBitmapFromMemCache("a"));
        CacheUtils.clear();
        assertEquals(null, CacheUtils.getBitmapFromMemCache("a"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void convertsPixelsToDp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // At xhdpi the density is 2, so the string "100" in pixels converts to 50 dp.
        assertEquals(50, ResourceUtils.getDp("100", activity));
    }

    @Test
    public void anAppsRamIsItsResidentPagesTimesThePageSize() throws Exception {
        long pid = ProcessHandle.current().pid();
        // The second field of /proc/<pid>/statm for the JVM running the test counts its resident
        // pages. Multiplying it by the page size gives bytes.
        String[] pages = java.nio.file.Files.readString(java.nio.file.Path.of("/proc/" + pid + "/statm")).trim().split(" ");
        long resident = Long.parseLong(pages[1]) * android.system.Os.sysconf(android.system.OsConstants._SC_PAGESIZE);
        long ram = MemoryUtils.getIndividualAppRam((int) pid);
        // getIndividualAppRam must come within 20 percent of that figure, which means a ratio from
        // 0.8 to 1.2.
        assertEquals(1.0, (double) ram / resident, 0.2);
    }
}
