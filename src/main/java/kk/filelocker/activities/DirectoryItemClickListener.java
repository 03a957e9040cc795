/*
 * Opens the file selector at the tapped storage root and passes on the directory selector's target
 * folder; the selector's result comes back to the directory selector under request 0.
 */
package kk.filelocker.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import kk.filelock.FileSelectorActivity;
import kk.filelocker.model.FileItem;

/** Opens the file selector at the picked storage root, for the folder the files go to. */
class DirectoryItemClickListener implements AdapterView.OnItemClickListener {

    private final DirectorySelectorActivity activity;

    DirectoryItemClickListener(DirectorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.started = false;
        Intent intent = new Intent(activity, FileSelectorActivity.class);
        // The position indexes activity.items, the same list the adapter shows, so the name of the
        // tapped row's FileItem is the root that gets passed on.
        intent.putExtra("home_root", ((FileItem) activity.items.get(position)).getName());
        intent.putExtra("foldername", activity.folderName);
        activity.startActivityForResult(intent, 0);
    }
}
