/*
 * Tests the routing SplashScreen does at launch. Each test seeds storage and preferences, builds
 * the splash, checks that it finished, and reads the intent it started. With nothing saved, the
 * splash opens the welcome screen and creates the .valtavio folder. A saved PIN leads to the PIN
 * login, while locktype and the secret door settings choose other screens.
 */
package kk.filelock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.kk.android.lockpattern.LockPatternActivity;

import inno.filelocker.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SecretDoorForceCloseActivity;
import app.settings.SecretDoorFullViewActivity;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOps;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File storage;

    @Before
    public void setUp() {
        storage = TestStorage.prepare();
    }

    private Intent start() {
        // Every test goes through this assertion, so each one also checks that the splash
        // finishes.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        return Ui.nextStarted(splash);
    }

    @Test
    public void firstRunOpensTheWelcomeScreenAndMakesTheAppFolder() {
        assertEquals(WelcomeActivity.class.getName(), start().getComponent().getClassName());
        assertTrue(new File(storage, ".valtavio").isDirectory());
    }

    @Test
    public void aSavedPinOpensThePinLogin() {
        Ui.savePin(app, "1234");
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void patternLockOpensThePatternLoginWithTheSavedPattern() {
        Ui.savePin(app, "1234");
        FileOps.savePattern("1235".toCharArray(), app);
        // locktype is set to the app's enable string, and with a saved pattern this routes to the
        // pattern login.
        preferences.edit().putString("locktype", app.getString(R.string.enable)).commit();
        Intent next = start();
        assertEquals(LoginPatternActivity.class.getName(), next.getComponent().getClassName());
        // The pattern login gets the compare action and the saved pattern as a char array, the
        // same extras LoginPatternActivityTest builds by hand.
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, next.getAction());
        assertArrayEquals("1235".toCharArray(), next.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
    }

    @Test
    public void theChosenSecretDoorHidesTheLogin() {
        Ui.savePin(app, "1234");
        // With the secret door on, value 2 must open the full-view door with the LOADING_SCREEN
        // type, and value 3 the force-close door; neither opens the PIN login.
        preferences.edit().putBoolean("secret_door_onoff", true).putInt("secret_door_value", 2).commit();
        Intent next = start();
        assertEquals(SecretDoorFullViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SecretDoorFullViewActivity.ScreenType.LOADING_SCREEN, next.getSerializableExtra("type"));

        preferences.edit().putInt("secret_door_value", 3).commit();
        assertEquals(SecretDoorForceCloseActivity.class.getName(), start().getComponent().getClassName());
    }
}
