package kk.filelocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelock.ImageViewerRecords;
import kk.filelocker.model.FileItem;

/** Shares copies of the selected files (folders left out), made in the share folder. */
class ShareTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    private final Activity activity;
    private final ArrayList selected;

    ShareTask(LockedContentsActivity activity) {
        this.activity = activity;
        this.selected = new ArrayList(activity.selectedFiles);
    }

    ShareTask(LockedContentsFolderActivity activity) {
        this.activity = activity;
        this.selected = new ArrayList(activity.selectedFiles);
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        ArrayList<Uri> copies = new ArrayList<>();
        for (Object o : selected) {
            if (((FileItem) o).isFile()) copies.add(ImageViewerRecords.shareCopy((FileItem) o));
        }
        return copies;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> copies) {
        if (copies.isEmpty()) return;
        FileListController.keepOpen(activity);
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, copies);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
