package kk.filelocker.activities;

import android.view.View;
import android.widget.AdapterView;

import kk.filelocker.model.FileItem;

/** A tap on the folder list or grid: selects in selection mode, else opens. */
class ListItemClickListener implements AdapterView.OnItemClickListener {

    private final LockedContentsFolderActivity activity;

    ListItemClickListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemClick((FileItem) parent.getItemAtPosition(position), view);
    }
}
