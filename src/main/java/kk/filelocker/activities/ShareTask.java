package kk.filelocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelock.ImageViewerRecords;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.StorageUtils;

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
        new File(StorageUtils.shareDir).mkdirs();
        for (Object o : selected) {
            FileItem item = (FileItem) o;
            if (!item.isFile()) continue;
            File copy = new File(StorageUtils.shareDir, item.getName());
            FileOps.copyFileByPath(ImageViewerRecords.lockedPath(item), copy.getPath());
            copies.add(Uri.fromFile(copy));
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
