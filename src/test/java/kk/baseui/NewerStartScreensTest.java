/*
 * Robolectric tests of the start router and the help screen. The router finishes at once and
 * starts the welcome screen, the PIN login or the pattern login, depending on the saved PIN,
 * pattern and lock type. It also runs a lock-type migration in the background. Help rows expand on
 * a click, and the last row opens the FAQ in a view intent.
 */
package kk.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.kk.android.lockpattern.LockPatternActivity;

import inno.filelocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kk.filelock.LoginActivity;
import kk.filelock.LoginPatternActivity;
import kk.filelock.WelcomeActivity;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOps;

/** The newer version's router and help screen, over the app's one store of PIN, pattern and lock type. */
@RunWith(RobolectricTestRunner.class)
public class NewerStartScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestStorage.prepare();
    }

    private Intent route() {
        // The router must already be finishing after setup, and the screen it started is returned.
        FirstOpenActivity router = Robolectric.buildActivity(FirstOpenActivity.class).setup().get();
        assertTrue(router.isFinishing());
        return Ui.nextStarted(router);
    }

    @Test
    public void routesToWelcomePinOrPatternLogin() {
        // With nothing saved, the router goes to the welcome screen. Once a PIN is saved, it goes
        // to the login.
        assertEquals(WelcomeActivity.class.getName(), route().getComponent().getClassName());
        Ui.savePin(app, "1357");
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());

        FileOps.savePattern("1235".toCharArray(), app);
        // A saved pattern together with a lock type equal to the enable string routes to the
        // pattern login in compare mode.
        preferences.edit().putString("locktype", app.getString(R.string.enable)).commit();
        Intent pattern = route();
        assertEquals(LoginPatternActivity.class.getName(), pattern.getComponent().getClassName());
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, pattern.getAction());
    }

    @Test
    public void theLockTypeMigrationKeepsThePatternLockOfTheSettings() {
        Ui.savePin(app, "1357");
        preferences.edit().putString("locktype", app.getString(R.string.enable)).commit();
        route();
        // The migration finishes in the background and then sets lock_type_corrected. The test
        // waits for that flag and then checks that the pattern lock type was kept.
        Ui.waitFor(() -> preferences.getBoolean("lock_type_corrected", false));
        assertEquals(app.getString(R.string.enable), preferences.getString("locktype", null));
    }

    @Test
    public void helpRowsOpenAndTheLastOpensTheFaq() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = help.findViewById(R.id.list_view);
        // The row view built here is passed to the click, so its details block is the one that
        // must become visible.
        View first = rows.getAdapter().getView(0, null, rows);
        rows.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.details_block).getVisibility());
        int last = rows.getAdapter().getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, 0);
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(help).getAction());
    }
}
