package testutil;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.kk.android.lockpattern.LockPatternView;

/** Draws a pattern on the lock-pattern grid with a finger: down on the first dot, through the rest, up. */
public final class Patterns {

    private Patterns() {
    }

    public static void draw(LockPatternView view, String dots) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            float[] center = view.center(dots.charAt(i) - '1');
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, center[0], center[1], 0));
        }
        float[] last = view.center(dots.charAt(dots.length() - 1) - '1');
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dots.length(), MotionEvent.ACTION_UP, last[0], last[1], 0));
        Ui.waitFor(() -> true);
    }
}
