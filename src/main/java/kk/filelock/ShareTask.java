/*
 * On a background thread, copies the image at the viewer's position into the share folder. Back on
 * the main thread, opens a share chooser with an ACTION_SEND intent whose stream is the copy's
 * file Uri. The position is read when the task runs, not when it is created.
 */
package kk.filelock;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import inno.filelocker.R;
import kk.appinfo.AppRecord;

/** Shares a copy of the image on screen, made in the share folder. */
class ShareTask extends AsyncTask<Void, Void, Uri> {

    private final ImageViewerActivity activity;

    ShareTask(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return ImageViewerRecords.shareCopy((AppRecord) activity.images.get(activity.position));
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // Reset before the chooser opens, as the other viewer actions do before they leave the
        // screen.
        activity.started = false;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
