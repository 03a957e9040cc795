/*
 * Opens the tapped AppDetail's getSourceDir value as a URI through a view intent.
 */
package kk.filelocker.commonui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import kk.appinfo.AppDetail;

/** Opens a suggested app's link. */
class NotificationItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    NotificationItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter view, so this works with any adapter whose items are
        // AppDetail; any other item fails the cast.
        AppDetail app = (AppDetail) parent.getItemAtPosition(position);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getSourceDir())));
    }
}
