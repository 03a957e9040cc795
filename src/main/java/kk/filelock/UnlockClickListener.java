/*
 * On confirm, unlocks the image at the viewer's position through ImageViewerRecords.unlock and
 * shows a success toast, whatever the outcome of the move. If the viewer reports that images
 * remain after removing this one, the pager is rebuilt. Otherwise the viewer closes.
 */
package kk.filelock;

import android.content.DialogInterface;
import android.widget.Toast;

import inno.filelocker.R;
import kk.appinfo.AppRecord;

/** Unlocks the image on screen; the viewer closes when no image is left. */
class UnlockClickListener implements DialogInterface.OnClickListener {

    private final ImageViewerActivity activity;

    UnlockClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageViewerRecords.unlock(activity.helper, (AppRecord) activity.images.get(activity.position));
        Toast.makeText(activity, R.string.successfully_unlocked, Toast.LENGTH_SHORT).show();
        if (activity.removeCurrentImage()) activity.setupPager();
        else activity.finish();
    }
}
