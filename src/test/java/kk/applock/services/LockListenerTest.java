/*
 * Robolectric tests of the app lock. A foreground-change listener checks each package against the
 * locked set in preferences and starts the PIN login for a locked one. After a correct PIN it lets
 * that package through until another app comes to the front. Further tests cover the usage-help
 * overlay of the outer lock service and the detector's poll interval as the screen turns off and
 * on.
 */
package kk.applock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import inno.filelocker.R;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import kk.applock.lock_ui.AppLockManager;
import kk.filelock.LoginActivity;
import testutil.TestStorage;
import testutil.Ui;

/** The app lock: a locked app that comes to the front gets the PIN login in front of it. */
@RunWith(RobolectricTestRunner.class)
public class LockListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.prepare();
        Ui.savePin(app, "1357");
        // Only com.example.bank is locked. commit() writes synchronously, so the lock manager sees
        // it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("locked_apps", Set.of("com.example.bank")).commit();
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aLockedAppInFrontOpensThePinLoginThatLetsItThrough() {
        assertEquals(1, AppLockManager.getInstance(app).getLockedAppCount());
        LockListener listener = new LockListener(app);
        listener.onForegroundAppChanged("com.example.notes");
        // An unlocked package starts nothing.
        assertNull(nextStarted());

        listener.onForegroundAppChanged("com.example.bank");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("outside", login.getStringExtra("from"));
        // The login is told that it came from outside and which package to release.
        assertEquals("com.example.bank", login.getStringExtra("packagename"));

        LoginActivity pinLogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Typing the saved PIN on the keypad releases the bank app, so its next foreground event
        // starts no login.
        Ui.pressKeys(pinLogin, R.id.keyContainer, "1357");
        Ui.waitFor(() -> true);
        listener.onForegroundAppChanged("com.example.bank");
        assertNull("the right PIN lets the app through", nextStarted());

        listener.onForegroundAppChanged("com.example.notes");
        // Going to another app and back locks the bank app again.
        listener.onForegroundAppChanged("com.example.bank");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        listener.stop();
    }

    @Test
    public void leavingTheLoginWithoutThePinLocksTheAppAgain() {
        LockListener listener = new LockListener(app);
        listener.onForegroundAppChanged("com.example.bank");
        nextStarted();
        // The first login is dropped without a PIN, so the same package coming to the front again
        // starts another login.
        listener.onForegroundAppChanged("com.example.bank");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        listener.stop();
    }

    @Test
    public void theUsageHelpShowsOverTheScreenForAWhile() {
        OuterLockService service = Robolectric.buildService(OuterLockService.class,
                new Intent("actionUsageHelper")).create().startCommand(0, 1).startCommand(0, 2).get();
        android.view.WindowManager windows = app.getSystemService(android.view.WindowManager.class);
        org.robolectric.shadows.ShadowWindowManagerImpl shadowWindows = org.robolectric.shadow.api.Shadow.extract(windows);
        assertEquals(1, shadowWindows.getViews().size());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, shadowWindows.getViews().size());
        service.onDestroy();
    }

    @Test
    public void theDetectorPollsQuicklyAgainWhenTheScreenComesOn() {
        DetectorService detector = Robolectric.buildService(DetectorService.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The poll interval is a static field. It slows to 1000 ms after screen off and goes back
        // to 100 ms after screen on.
        assertEquals(1000, DetectorService.pollIntervalMs);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(100, DetectorService.pollIntervalMs);
        detector.onDestroy();
    }
}
