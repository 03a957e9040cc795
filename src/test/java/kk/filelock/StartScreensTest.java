/*
 * Tests the first-run welcome, the about screen and the help list. The welcome test turns
 * all-files access off through the app-ops shadow and follows the screen to the system settings
 * intent. It then turns access on and feeds the settings result back, expecting the PIN login. The
 * about test clicks each button and inspects the intent recorded for it. The help test opens and
 * closes one row and clicks the last row.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import inno.filelocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;

import testutil.TestStorage;
import testutil.Ui;

/** The first-run welcome, the about screen and help. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.prepare();
    }

    /**
     * Sets the mode of the manage-external-storage app op for this process's uid and the app's
     * package: MODE_ERRORED denies all-files access and MODE_ALLOWED grants it.
     */
    private void setAllFilesAccess(int mode) {
        android.app.AppOpsManager appOps = app.getSystemService(android.app.AppOpsManager.class);
        org.robolectric.Shadows.shadowOf(appOps).setMode(android.app.AppOpsManager.strOpToOp(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE), android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void welcomeAsksForAllFilesAccessThenOpensThePinLogin() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        setAllFilesAccess(android.app.AppOpsManager.MODE_ERRORED);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.continueButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the dialog's positive button must lead to the system screen for granting
        // all-files access to this app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        Intent settings = Ui.nextStarted(welcome);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // Access is granted first, and only then is the settings result delivered with code 0 and
        // no data; the welcome screen must then start the PIN login and finish.
        setAllFilesAccess(android.app.AppOpsManager.MODE_ALLOWED);
        org.robolectric.Shadows.shadowOf(welcome).receiveResult(settings, 0, null);
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aboutLinksToTheStoreSharingAndSupport() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.storeButton).performClick();
        assertEquals("market://details?id=inno.filelocker", Ui.nextStarted(info).getData().toString());
        info.findViewById(R.id.shareButton).performClick();
        // Share and feedback each start a chooser, so the real share and mail intents are read
        // from its EXTRA_INTENT.
        Intent share = Ui.nextStarted(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("inno.filelocker"));
        info.findViewById(R.id.feedbackButton).performClick();
        Intent mail = Ui.nextStarted(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void helpRowsOpenAndTheLastOpensTheFaq() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = help.findViewById(R.id.help_listview);
        Ui.waitFor(() -> rows.getChildCount() > 0);
        View first = rows.getChildAt(0);
        // Clicking the same first row twice toggles its bottom layout from visible back to gone.
        rows.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.bottom_layout).getVisibility());
        rows.performItemClick(first, 0, 0);
        assertEquals(View.GONE, first.findViewById(R.id.bottom_layout).getVisibility());

        // The last position is clicked by position alone, with a null view, and must start an
        // ACTION_VIEW intent.
        int last = rows.getAdapter().getCount() - 1;
        rows.performItemClick(null, last, 0);
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(help).getAction());
    }
}
