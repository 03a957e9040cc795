/*
 * Static helpers for the Java screens: two Android-version tests that decide how storage access is
 * requested, toasts and a one-button alert, and a plain activity start.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public class AppUtils {

    /** Android 11 and later give the app all-files access instead of the storage permissions. */
    public static boolean usesAllFilesAccess(Context context) {
        // Only the version is checked, never the context. The two tests never both hold: API 30
        // and up passes here, 23 to 29 passes the next test, and below 23 neither does.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Android 6 to 10 ask for the storage permissions at run time. */
    public static boolean usesRuntimePermissions(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public static void showMessage(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }

    public static void launch(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void showAlert(Activity activity, String title, String message) {
        // The OK button has a null listener, so tapping it only closes the alert.
        new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(inno.filelocker.R.string.Ok, null).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
