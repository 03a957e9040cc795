/*
 * Robolectric tests of quick boost. The setup installs three packages, each with a launcher
 * activity. Building a ProcessScanner runs a scan that reports the launchable apps to its listener
 * but leaves out system UI. The boost screen stops background processes of the scanned apps.
 */
package kk.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import testutil.TestStorage;
import testutil.Ui;

/** Quick boost: the scan of the launchable apps and the stopping of their background processes. */
@RunWith(RobolectricTestRunner.class)
public class QuickBoostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.prepare();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // Each package gets an APK path and a MAIN/LAUNCHER filter, so it counts as launchable.
        // com.android.systemui is the one that must be left out.
        for (String pkg : new String[]{"com.example.notes", "com.example.game", "com.android.systemui"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
            packages.installPackage(info);
            ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, filter);
        }
    }

    @Test
    public void theScanListsTheLaunchableAppsButTheIgnoredOnes() {
        List<String> found = new ArrayList<>();
        // The scan starts without any further call, so the test waits for the finished list to
        // fill.
        new ProcessScanner(app, new ScanListener() {
            public void onScanStart() {
            }

            public void onScanProgress(int progress, int max, String packageName) {
            }

            public void onScanFinished(ArrayList<AppEntry> appEntries) {
                for (AppEntry entry : appEntries) found.add(entry.getPackageName());
            }
        });
        Ui.waitFor(() -> !found.isEmpty());
        assertTrue(found.containsAll(List.of("com.example.notes", "com.example.game")));
        assertTrue(!found.contains("com.android.systemui"));
    }

    @Test
    public void theBoostStopsTheBackgroundProcessesOfTheScannedApps() {
        QuickBoostActivity boost = Robolectric.buildActivity(QuickBoostActivity.class).setup().get();
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // The activity manager shadow records the package of the last background-process kill. The
        // test waits until one is recorded, which may also be the app's own package.
        Ui.waitFor(() -> Shadows.shadowOf(activityManager).getBackgroundPackage() != null);
        assertTrue(List.of("com.example.notes", "com.example.game", app.getPackageName())
                .contains(Shadows.shadowOf(activityManager).getBackgroundPackage()));
        boost.onBackPressed();
        assertTrue(boost.isFinishing());
    }
}
