/*
 * Opens the Google Plus share page with this app's store link, built from the running package
 * name.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Shares this app's store page on GooglePlus. */
class GooglePlusClickListener implements View.OnClickListener {

    private final InfoActivity activity;

    GooglePlusClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Uri.encode escapes the link's ':', '/', '?' and '=', so the whole store link arrives as
        // the single url value.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/share?url=" + Uri.encode(page))));
    }
}
