/*
 * Builds store links from the index that initStoreName sets, a static shared by every call, and
 * opens them with ACTION_VIEW. When no app handles the store scheme, the web address is opened
 * instead. The index must be 0 or 1 to fit both arrays, and the search for more apps always goes
 * to Google Play, whatever store is set.
 */
package kk.androidutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import inno.filelocker.R;

/** Links to the app store: this app's page, other apps of the maker, and sharing this app. */
public class StoreUtils {

    /**
     * Entries pair by index: openOtherApp appends the package name to both, so after
     * initStoreName(1) the app link and the web link both take the Amazon forms.
     */
    private static final String[] STORES = {"market://details?id=", "amzn://apps/android?p="};
    private static final String[] WEB_STORES = {"https://play.google.com/store/apps/details?id=",
            "https://www.amazon.com/gp/mas/dl/android?p="};
    private static int store = 0;

    /** Chooses the store the links point to: 0 for Google Play, 1 for Amazon. */
    public static void initStoreName(int storeIndex) {
        store = storeIndex;
    }

    private static void open(Activity activity, String uri, String webUri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    public static void openOtherApp(Activity activity, String packageName) {
        open(activity, STORES[store] + packageName, WEB_STORES[store] + packageName);
    }

    public static void rateToStore(Activity activity) {
        openOtherApp(activity, activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        String query = Uri.encode(activity.getString(R.string.app_name));
        open(activity, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
    }

    public static void shareThisAppLink(Activity activity, String message) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text is the message, one space, then the web store address for the current
        // index followed by this app's package name.
        share.putExtra(Intent.EXTRA_TEXT, message + " " + WEB_STORES[store] + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, null));
    }
}
