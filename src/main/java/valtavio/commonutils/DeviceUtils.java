package valtavio.commonutils;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import kk.filelock.MyApplication;

public final class DeviceUtils {
    public static boolean isNougatOrLater() {
        return isApiAtLeast(24);
    }

    public static boolean isApiAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == 19;
    }

    public static boolean isLollipopOrLater() {
        return isApiAtLeast(21);
    }

    public static boolean isLandscape() {
        Display display = ((WindowManager) MyApplication.getContext().getSystemService("window")).getDefaultDisplay();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        return width > height;
    }

    /** A screen at least 600 dp wide at its narrowest. */
    public static boolean isTablet() {
        return MyApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
