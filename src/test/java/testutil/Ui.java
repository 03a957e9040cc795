package testutil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PasswordAttempts;

/** Helpers that drive the app's screens as a person would, and read what they stored. */
public final class Ui {

    private Ui() {
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, and waits for background work, until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Presses PIN keys: the keypad buttons carry tags 1-9, 11 for 0, 10 and 12 for the two extra keys. */
    public static void pressKeys(Activity activity, int keypadId, String keys) {
        ViewGroup keypad = activity.findViewById(keypadId);
        for (char key : keys.toCharArray()) {
            int tag = key == '0' ? 11 : key == 'C' ? 10 : key == '<' ? 12 : key - '0';
            View button = keypad.findViewWithTag(tag);
            button.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static String nextStartedClass(Activity activity) {
        Intent next = nextStarted(activity);
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Saves a PIN as the login does: the one row of logininfo. */
    public static void savePin(Context context, String pin) {
        LockedFileDatabase database = new LockedFileDatabase(context);
        database.deleteAllRows("logininfo");
        ContentValues row = new ContentValues();
        row.put("password", pin);
        row.put("datetxt", "now");
        database.insertRow(row, "logininfo");
    }

    /** Five wrong entries in a row, as the PIN login saves them. */
    public static void saveLockout() {
        PasswordAttempts attempts = new PasswordAttempts();
        for (int i = 0; i < 5; i++) {
            attempts.recordAttempt();
            attempts.escalate();
        }
        attempts.save(attempts, Robolectric.buildActivity(Activity.class).get());
    }

    /**
     * Takes the screen through pause, stop and destroy, as Android does when it goes, drops what it
     * started on the way, then runs the clock on: the screen it starts after that, if any.
     */
    public static Intent startedAfterDestroy(ActivityController<? extends Activity> screen, long seconds) {
        screen.pause().stop().destroy();
        while (nextStarted(screen.get()) != null) ;
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return nextStarted(screen.get());
    }
}
