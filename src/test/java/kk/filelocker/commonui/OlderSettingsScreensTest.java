/*
 * Robolectric tests that drive the older settings, pattern, theme, recovery-mail, about and
 * suggestion screens the way a user would, then check what they start and what they store. The
 * default SharedPreferences and the pattern saved through FileOps are the state shared between a
 * screen and the assertions. Each test starts from storage emptied by TestStorage.prepare. The two
 * suggestion tests point the app at a LocalWebService through the "filelocker.suggestion_url"
 * system property and clear that property again in finally.
 */
package kk.filelocker.commonui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.android.lockpattern.CreatePatternActivity;

import inno.filelocker.R;

import kk.appinfo.AppDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.webservice.LocalWebService;
import testutil.Patterns;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOps;

/** The older version's settings, theme, recovery mail, about and suggestion screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsScreensTest {

    /**
     * The default preferences are the store the screens read and write, so tests seed values and
     * check results in it directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Deletes the external storage root, recreates .valtavio and nulls the app's cached
        // singletons, so no preference, file or instance from an earlier test is seen.
        TestStorage.prepare();
    }

    /**
     * Calls the preference's click listener directly rather than clicking a list row. A key that
     * is missing or has no listener fails with a NullPointerException.
     */
    private static void click(PrefsActivity prefs, String key) {
        Preference preference = prefs.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void theSettingsOpenEachScreenAndADrawnPatternTurnsThePatternLockOn() {
        // setup() takes the screen through create, start and resume, so its preferences and
        // listeners exist before the first click.
        ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class).setup();
        PrefsActivity prefs = controller.get();
        // nextStarted takes the oldest started intent off the shadow's queue, so each assertion
        // sees the start made by the click just before it.
        click(prefs, "moreapps");
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(prefs).getAction());
        click(prefs, "changepassword");
        assertEquals(PasswordChangeActivity.class.getName(), Ui.nextStartedClass(prefs));
        click(prefs, "themechange");
        assertEquals(ThemeActivity.class.getName(), Ui.nextStartedClass(prefs));
        click(prefs, "recoveryemail");
        assertTrue(Ui.nextStarted(prefs).hasExtra("coming_from"));

        ListPreference lockType = (ListPreference) prefs.findPreference("locktype");
        // Returning false means the preference does not store "enable" yet. Instead the
        // pattern-creation screen must be opened, and the value is kept only once a pattern comes
        // back.
        assertFalse(lockType.getOnPreferenceChangeListener().onPreferenceChange(lockType, app.getString(R.string.enable)));
        Intent create = Ui.nextStarted(prefs);
        assertEquals(PatternChangesActivity.class.getName(), create.getComponent().getClassName());
        // While the pattern screen is out for a result, a pause and resume must leave settings
        // open; the pause at the end shows the opposite case.
        controller.pause().resume();
        assertFalse(prefs.isFinishing());

        // A RESULT_OK carrying "2589" must store that pattern through FileOps, write "enable"
        // under "locktype" and update the summary.
        Shadows.shadowOf(prefs).receiveResult(create, Activity.RESULT_OK,
                new Intent().putExtra(CreatePatternActivity.EXTRA_PATTERN, "2589".toCharArray()));
        assertArrayEquals("2589".toCharArray(), FileOps.loadPattern(app));
        assertEquals(app.getString(R.string.enable), preferences.getString("locktype", null));
        assertEquals(app.getString(R.string.enable), lockType.getSummary().toString());
        // Switching to "disable" needs no result, so the change is accepted at once.
        assertTrue(lockType.getOnPreferenceChangeListener().onPreferenceChange(lockType, app.getString(R.string.disable)));

        // With nothing pending, pausing finishes settings with result code 1234, which the next
        // assertion reads from the shadow.
        controller.pause();
        assertTrue(prefs.isFinishing());
        assertEquals(1234, Shadows.shadowOf(prefs).getResultCode());
    }

    @Test
    public void thePatternScreenReturnsAPatternDrawnTwice() {
        PatternChangesActivity create = Robolectric.buildActivity(PatternChangesActivity.class,
                new Intent(PatternChangesActivity.ACTION_CREATE_PATTERN, null, app, PatternChangesActivity.class)).setup().get();
        // The first drawing is taken as the new pattern and the second as its confirmation. Only
        // after a matching second drawing does the screen return RESULT_OK with "7415" as a char
        // array extra.
        Patterns.draw(create.findViewById(R.id.lock_pattern_view), "7415");
        Patterns.draw(create.findViewById(R.id.lock_pattern_view), "7415");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());
        assertArrayEquals("7415".toCharArray(),
                Shadows.shadowOf(create).getResultIntent().getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN));
    }

    @Test
    public void aPickedThemeIsSavedAndTheLoginThatAskedForItOpensAgain() {
        // Theme 4 is seeded and done is pressed without a pick, so 4 must stay. The "pin_lock"
        // value of the "activity" extra sends the user back to LoginActivity.
        preferences.edit().putInt("current_theme", 4).commit();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra("activity", "pin_lock")).setup().get();
        theme.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(4, preferences.getInt("current_theme", 0));
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(theme));

        // A pattern is stored before the theme screen is opened for "pattern_lock", so the login
        // it reopens has a pattern to check.
        FileOps.savePattern("1235".toCharArray(), app);
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra("activity", "pattern_lock")).setup().get();
        // Pressing the third theme button then done must store 3 and reopen LoginPatternActivity.
        again.findViewById(R.id.theme3_but).performClick();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(3, preferences.getInt("current_theme", 0));
        assertEquals(LoginPatternActivity.class.getName(), Ui.nextStartedClass(again));

        // Opened with no "activity" extra, as from settings, back starts nothing and only finishes
        // the screen.
        ThemeActivity fromSettings = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        fromSettings.onBackPressed();
        assertNull(Ui.nextStarted(fromSettings));
        assertTrue(fromSettings.isFinishing());
    }

    @Test
    public void theRecoveryMailIsCheckedThenSavedAndBackOnlyWorksWhenEditing() {
        // The shadow AccountManager holds one Google account, which the screen lists. Clicking row
        // 0 copies that address into the edit text.
        Shadows.shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("me@example.com", "com.google"));
        RecoveryEmailActivity recovery = Robolectric.buildActivity(RecoveryEmailActivity.class).setup().get();
        EditText mail = recovery.findViewById(R.id.email_edittext);
        Shadows.shadowOf((ListView) recovery.findViewById(R.id.mailids_listview)).performItemClick(0);
        assertEquals("me@example.com", mail.getText().toString());
        // An empty field shows the email_is_empty toast; "not a mail" then shows invalid_email.
        mail.setText("");
        recovery.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(app.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        mail.setText("not a mail");
        recovery.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // On first setup, without "coming_from", back must not close the screen before a mail is
        // saved.
        recovery.onBackPressed();
        assertFalse(recovery.isFinishing());
        mail.setText("me@example.com");
        recovery.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // A valid address is stored under "recovery_mail" and the screen finishes.
        assertEquals("me@example.com", preferences.getString("recovery_mail", null));
        assertTrue(recovery.isFinishing());

        // Opened from settings, the field is prefilled with the saved mail and back closes the
        // screen.
        RecoveryEmailActivity editing = Robolectric.buildActivity(RecoveryEmailActivity.class,
                new Intent(app, RecoveryEmailActivity.class).putExtra("coming_from", "settings")).setup().get();
        assertEquals("me@example.com", ((EditText) editing.findViewById(R.id.email_edittext)).getText().toString());
        editing.onBackPressed();
        assertTrue(editing.isFinishing());
    }

    @Test
    public void theAboutAndSuggestionScreensListTheServersSuggestions() throws Exception {
        // try-with-resources closes the server when the test ends. The property set next is what
        // the app reads as its suggestion URL.
        try (LocalWebService server = new LocalWebService()) {
            server.addSuggestion("Notes", "Private notes", "https://apps.example/notes", "", true);
            System.setProperty("filelocker.suggestion_url", server.baseUrl() + "/mobileAPI/index.php");
            InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
            ListView list = info.findViewById(R.id.other_notify_listview);
            // waitFor runs the main looper until the list fills. With one suggestion added the
            // count is 2, so the added "Notes" entry sits at position 1.
            Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            AppDetail notes = (AppDetail) list.getAdapter().getItem(1);
            assertEquals("Notes", notes.getLabel());
            Shadows.shadowOf(list).performItemClick(1);
            // Clicking that row starts a view of its link, read back as the intent's data string.
            assertEquals("https://apps.example/notes", Ui.nextStarted(info).getDataString());
            info.findViewById(R.id.twitter_but).performClick();
            assertTrue(Ui.nextStarted(info).getDataString().startsWith("https://twitter.com/"));

            NotificationActivity suggestions = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            ListView suggestionList = suggestions.findViewById(R.id.other_notify_listview);
            Ui.waitFor(() -> suggestionList.getAdapter() != null);
            // getView builds row 0 directly. This screen lists only the one server suggestion, so
            // row 0 is Notes and text2 shows its description.
            View row = suggestionList.getAdapter().getView(0, null, suggestionList);
            assertEquals("Private notes", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
            assertEquals(View.GONE, suggestions.findViewById(R.id.adContainer).getVisibility());
        } finally {
            // Cleared even if an assertion fails, so later tests do not reach a closed server.
            System.clearProperty("filelocker.suggestion_url");
        }
    }

    @Test
    public void withNoSuggestionsTheEmptyImageShows() throws Exception {
        // The server answers with no suggestions: the list is empty, imgNoFiles shows, and
        // noInternetConnection stays hidden because the server was reachable.
        try (LocalWebService server = new LocalWebService()) {
            System.setProperty("filelocker.suggestion_url", server.baseUrl() + "/mobileAPI/index.php");
            NotificationActivity suggestions = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            ListView list = suggestions.findViewById(R.id.other_notify_listview);
            Ui.waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, suggestions.findViewById(R.id.imgNoFiles).getVisibility());
            assertEquals(View.GONE, suggestions.findViewById(R.id.noInternetConnection).getVisibility());
        } finally {
            System.clearProperty("filelocker.suggestion_url");
        }
    }
}
