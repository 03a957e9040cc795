/*
 * Checks Theme against an uncreated Robolectric activity and its default shared preferences: a
 * saved theme index is applied to the activity and yields matching top bar colours, index 13
 * leaves the activity on theme1, and the lock screen background settings are written and reset
 * under fixed keys.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import inno.filelocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * build without create, so the activity sets up no views; applyTheme still sets its theme.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void appliesTheSavedThemeAndItsColours() {
        Theme.saveTheme(activity, preferences, 5);
        Theme.applyTheme(activity, preferences);
        // callGetThemeResId reads, through the shadow, the style resource last set on the
        // activity.
        assertEquals(R.style.theme5, (int) Shadows.shadowOf(activity).callGetThemeResId());
        assertEquals(5, Theme.getCurrentThemeIndex(activity, preferences));
        assertEquals(R.color.topbar_color5, Theme.getTopbarColor(preferences));
        // getTopbarColor gives the colour resource id, while getThemeColor gives the resolved
        // colour value, hence the lookup through the resources.
        assertEquals(activity.getResources().getColor(R.color.topbar_color5), Theme.getThemeColor(activity));
    }

    @Test
    public void unknownThemeKeepsTheActivitysTheme() {
        // Applying before anything is saved gives the activity theme1, which the later apply of
        // index 13 must leave in place.
        Theme.applyTheme(activity, preferences);
        Theme.saveTheme(activity, preferences, 13);
        Theme.applyTheme(activity, preferences);
        assertEquals(R.style.theme1, (int) Shadows.shadowOf(activity).callGetThemeResId());
        assertEquals(1, Theme.getCurrentThemeIndex(activity, preferences));
        assertEquals(R.color.topbar_color1, Theme.getTopbarColor(preferences));
    }

    @Test
    public void savesAndResetsTheLockScreenBackground() {
        Theme.saveLockScreenTheme(preferences, Theme.LockScreenThemeType.PRE_DEFINED, 7, null);
        // PRE_DEFINED is stored as 0 and USER_DEFINED as 1; the default of -1 shows whether the
        // key was written.
        assertEquals(0, preferences.getInt("lock_screen_theme_type", -1));
        assertEquals(7, preferences.getInt("lock_screen_theme_resource_id", -1));
        Theme.saveLockScreenTheme(preferences, Theme.LockScreenThemeType.USER_DEFINED, 0, "/theme/a.jpg");
        assertEquals(1, preferences.getInt("lock_screen_theme_type", -1));
        assertEquals("/theme/a.jpg", preferences.getString("lock_screen_theme_path", ""));
        // Saving a user-defined path leaves the earlier resource id 7 in place.
        assertEquals(7, preferences.getInt("lock_screen_theme_resource_id", -1));

        Theme.resetLockScreenTheme(preferences);
        // Reset writes -1 to both ints and an empty path rather than removing the keys; removed
        // keys would return the defaults 0 and null given here.
        assertEquals(-1, preferences.getInt("lock_screen_theme_type", 0));
        assertEquals(-1, preferences.getInt("lock_screen_theme_resource_id", 0));
        assertEquals("", preferences.getString("lock_screen_theme_path", null));
    }
}
