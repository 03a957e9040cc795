/*
 * Static checks of the running platform and screen: API-level comparisons against
 * Build.VERSION.SDK_INT, plus orientation and tablet tests that read the application context from
 * MyApplication, which must therefore be available before those two are called.
 */
package valtavio.commonutils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import kk.filelock.MyApplication;

public final class DeviceUtils {
    public static boolean isNougatOrLater() {
        return isApiAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isApiAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isKitKat() {
        // Exact match, so unlike the other checks this is false on every later release.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return isApiAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLandscape() {
        Display display = ((WindowManager) MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        int height;
        // Display.getSize exists from HONEYCOMB_MR2 on; older releases fall back to the deprecated
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        // A square screen counts as portrait, since width must strictly exceed height.
        return width > height;
    }

    /** A screen at least 600 dp wide at its narrowest. */
    public static boolean isTablet() {
        return MyApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
