/*
 * Opens Facebook's share page with this app's store link, built from the running package name.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Shares this app's store page on Facebook. */
class FacebookClickListener implements View.OnClickListener {

    private final InfoActivity activity;

    FacebookClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Uri.encode turns the link's ':', '/', '?' and '=' into escapes such as %3A, so the whole
        // link stays a single u value.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(page))));
    }
}
