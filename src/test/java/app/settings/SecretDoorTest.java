/*
 * Robolectric tests of the secret door, a disguise screen shown in place of the login. The
 * settings page opens a preview of each disguise. A long press in a preview opened from settings
 * stores that disguise's number in secret_door_value and switches the door on or off. At start,
 * the splash screen opens the chosen disguise, where a long press leads to the PIN or pattern
 * login. Each test starts with prepared storage and the saved PIN 1357.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import inno.filelocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kk.filelock.LoginActivity;
import kk.filelock.LoginPatternActivity;
import kk.filelock.MainActivity;
import kk.filelock.SplashScreen;
import testutil.TestStorage;
import testutil.Ui;

/** The secret door: the disguise chosen in its preview hides the login at start. */
@RunWith(RobolectricTestRunner.class)
public class SecretDoorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestStorage.prepare();
        Ui.savePin(app, "1357");
    }

    /**
     * Builds a preview of one disguise; fromSettings marks it as opened from the settings page,
     * which is what lets a long press choose it.
     */
    private SecretDoorFullViewActivity disguise(SecretDoorFullViewActivity.ScreenType type, boolean fromSettings) {
        Intent intent = new Intent(app, SecretDoorFullViewActivity.class).putExtra("type", type)
                .putExtra("title", "t").putExtra("fromSettings", fromSettings);
        return Robolectric.buildActivity(SecretDoorFullViewActivity.class, intent).setup().get();
    }

    @Test
    public void thePageMarksTheChosenDisguiseAndEnablesTheSwitchOnlyThen() {
        Intent intent = new Intent(app, IndividualSettingActivity.class).putExtra("type", MainActivity.SettingType.SECRET_DOOR).putExtra("title", "t");
        ActivityController<IndividualSettingActivity> page = Robolectric.buildActivity(IndividualSettingActivity.class, intent).setup();
        IndividualSettingActivity settings = page.get();
        // While no disguise is chosen, the on/off switch is disabled.
        assertFalse(settings.findViewById(R.id.secret_door_onoff).isEnabled());

        settings.findViewById(R.id.loading_screen_click).performClick();
        Intent preview = Ui.nextStarted(settings);
        assertEquals(SecretDoorFullViewActivity.ScreenType.LOADING_SCREEN, preview.getSerializableExtra("type"));
        // Choosing the loading screen opens its preview with fromSettings set.
        assertTrue(preview.getBooleanExtra("fromSettings", false));

        // Stores 2 as if it had been chosen in the preview; the "(selected)" mark below shows that
        // 2 is the loading screen. Pausing and resuming the page makes it read the value again.
        preferences.edit().putInt("secret_door_value", 2).commit();
        page.pause().resume();
        assertTrue(settings.findViewById(R.id.secret_door_onoff).isEnabled());
        assertTrue(((TextView) settings.findViewById(R.id.loading_screen_text)).getText().toString().endsWith("(selected)"));
        ((SwitchCompat) settings.findViewById(R.id.secret_door_onoff)).performClick();
        assertTrue(preferences.getBoolean("secret_door_onoff", false));

        settings.findViewById(R.id.get_calculator_click).performClick();
        // The calculator link opens a market uri for that app's id.
        assertEquals("market://details?id=inno.calculator.vault", Ui.nextStarted(settings).getData().toString());
    }

    @Test
    public void aLongPressInThePreviewChoosesOrClearsTheDisguise() {
        SecretDoorFullViewActivity preview = disguise(SecretDoorFullViewActivity.ScreenType.EMPTY_GALLERY_SCREEN, true);
        View emoji = preview.findViewById(R.id.emoji_image);
        // In the empty-gallery preview, the first long press chooses it (value 1, door on).
        emoji.performLongClick();
        assertEquals(1, preferences.getInt("secret_door_value", 0));
        assertTrue(preferences.getBoolean("secret_door_onoff", false));
        // A second long press on the same disguise clears it (value 0, door off).
        emoji.performLongClick();
        assertEquals(0, preferences.getInt("secret_door_value", -1));
        assertFalse(preferences.getBoolean("secret_door_onoff", true));

        SecretDoorFullViewActivity stopped = disguise(SecretDoorFullViewActivity.ScreenType.FORCE_CLOSE_ALERT, true);
        // The force-close disguise is stored as 3.
        stopped.findViewById(R.id.force_close_container).performLongClick();
        assertEquals(3, preferences.getInt("secret_door_value", 0));
    }

    @Test
    public void atStartTheDisguiseShowsAndALongPressOpensTheLogin() {
        // Door on with disguise 1, the empty gallery.
        preferences.edit().putBoolean("secret_door_onoff", true).putInt("secret_door_value", 1).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen starts the disguise instead of the login; that intent is handed to the
        // next activity by hand.
        Intent start = Ui.nextStarted(splash);
        SecretDoorFullViewActivity gallery = Robolectric.buildActivity(SecretDoorFullViewActivity.class, start).setup().get();
        // Outside the preview the hints at the bottom are hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.bottom_hints).getVisibility());
        gallery.findViewById(R.id.emoji_image).performLongClick();
        // With no pattern lock set, the long press leads to the PIN login.
        assertEquals(LoginActivity.class.getName(), Ui.nextStartedClass(gallery));

        // Setting locktype to the enable string sends the long press to the pattern login instead.
        preferences.edit().putString("locktype", app.getString(R.string.enable)).commit();
        SecretDoorForceCloseActivity stopped = Robolectric.buildActivity(SecretDoorForceCloseActivity.class).setup().get();
        stopped.findViewById(R.id.force_close_container).performLongClick();
        assertEquals(LoginPatternActivity.class.getName(), Ui.nextStartedClass(stopped));

        SecretDoorForceCloseActivity closed = Robolectric.buildActivity(SecretDoorForceCloseActivity.class).setup().get();
        // Close on the force-close screen only finishes it; no login is started.
        closed.findViewById(R.id.close_button).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(null, Ui.nextStarted(closed));
    }
}
