/*
 * Opens Twitter's tweet page with this app's store link, built from the running package name.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Shares this app's store page on Twitter. */
class TwitterClickListener implements View.OnClickListener {

    private final InfoActivity activity;

    TwitterClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Uri.encode escapes the link's ':', '/', '?' and '=', so the whole store link becomes the
        // single url value.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=" + Uri.encode(page))));
    }
}
