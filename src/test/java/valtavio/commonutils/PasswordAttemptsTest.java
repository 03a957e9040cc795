/*
 * Checks PasswordAttempts, which counts failed password entries and steps through lockout levels
 * whose wait grows. The tests cover the level steps and lockout texts, a lockout ending once its
 * delay has passed, and saving the state through an activity and loading it back.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordAttemptsTest {

    /**
     * Each failure is recorded before escalate runs, so escalate sees the new count; every test
     * relies on this order.
     */
    private static void fail(PasswordAttempts attempts, int times) {
        for (int i = 0; i < times; i++) {
            attempts.recordAttempt();
            attempts.escalate();
        }
    }

    @Test
    public void escalatesThroughTheLockoutLevels() {
        PasswordAttempts attempts = new PasswordAttempts();
        // Four failures stay at NORMAL; the fifth moves to MEDIUM, resets the per-level count to 0
        // and locks for a text of 20.
        fail(attempts, 4);
        assertEquals(PasswordAttempts.AttemptLevel.NORMAL, attempts.getLevel());
        assertTrue(attempts.canAttempt());

        fail(attempts, 1);
        assertEquals(PasswordAttempts.AttemptLevel.MEDIUM, attempts.getLevel());
        assertEquals(0, attempts.getAttempts());
        assertFalse(attempts.canAttempt());
        assertEquals("20", attempts.getLockoutText());

        // Each three further failures lengthen the lockout: 40 at HIGH, then 1:00, then 2:00 at
        // VERY_HIGH.
        fail(attempts, 3);
        assertEquals(PasswordAttempts.AttemptLevel.HIGH, attempts.getLevel());
        assertEquals("40", attempts.getLockoutText());
        fail(attempts, 3);
        // Waits of a minute or more show as minutes:seconds with a leading space, unlike the plain
        // seconds before.
        assertEquals(" 1:00", attempts.getLockoutText());
        fail(attempts, 3);
        assertEquals(PasswordAttempts.AttemptLevel.VERY_HIGH, attempts.getLevel());
        assertEquals(" 2:00", attempts.getLockoutText());
        // 4 + 1 + 3 + 3 + 3 = 14: the total keeps counting across level changes, while getAttempts
        // was reset.
        assertEquals(14, attempts.getTotalAttempts());
    }

    @Test
    public void lockoutEndsAfterTheLevelsDelay() {
        PasswordAttempts attempts = new PasswordAttempts();
        fail(attempts, 5);
        // Setting lastUpdated 21 seconds back passes the 20 second MEDIUM wait; after three more
        // failures the same 21 seconds is short of the 40 second HIGH wait.
        attempts.setLastUpdated(System.currentTimeMillis() - 21000);
        assertTrue(attempts.canAttempt());
        fail(attempts, 3);
        attempts.setLastUpdated(System.currentTimeMillis() - 21000);
        assertFalse(attempts.canAttempt());
    }

    @Test
    public void savesAndLoadsTheStateInTheAppFiles() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PasswordAttempts attempts = new PasswordAttempts();
        // Five failures reach MEDIUM with the count reset, and the sixth leaves 1 attempt at that
        // level, which load must restore along with the previous level NORMAL.
        fail(attempts, 6);
        attempts.save(attempts, activity);

        PasswordAttempts loaded = new PasswordAttempts().load(activity);
        assertEquals(1, loaded.getAttempts());
        assertEquals(6, loaded.getTotalAttempts());
        assertEquals(PasswordAttempts.AttemptLevel.MEDIUM, loaded.getLevel());
        assertEquals(PasswordAttempts.AttemptLevel.NORMAL, loaded.getPreviousLevel());
        assertEquals(attempts.getLastUpdated(), loaded.getLastUpdated());
    }
}
