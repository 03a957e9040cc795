package kk.filelock;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import inno.filelocker.R;
import kk.appinfo.AppRecord;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.StorageUtils;

/** Shares a copy of the image on screen, made in the share folder. */
class ShareTask extends AsyncTask<Void, Void, Uri> {

    private final ImageViewerActivity activity;

    ShareTask(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        AppRecord record = (AppRecord) activity.images.get(activity.position);
        new File(StorageUtils.shareDir).mkdirs();
        File copy = new File(StorageUtils.shareDir, record.getSourceDir());
        FileOps.copyFileByPath(ImageViewerRecords.lockedPath(record), copy.getPath());
        return Uri.fromFile(copy);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        activity.started = false;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
