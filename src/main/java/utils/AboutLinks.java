/*
 * Sends the user out of the app: to a store page, to a share sheet with the app's link, or to a
 * mail app for feedback.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import inno.filelocker.R;
import kk.androidutils.StoreUtils;

/** The about screen's links: the store page, sharing the app and writing to support. */
public class AboutLinks {

    public static void openStorePage(Activity activity, String packageName) {
        StoreUtils.openOtherApp(activity, packageName);
    }

    public static void shareApp(Activity activity) {
        StoreUtils.shareThisAppLink(activity, activity.getString(R.string.share_app_msg));
    }

    public static void contactSupport(Activity activity) {
        // The bare mailto: keeps the chooser to mail apps; no recipient is filled in, and the
        // subject is the app name followed by feedback.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
        activity.startActivity(Intent.createChooser(mail, null));
    }
}
