package kk.filelocker.activities;

import android.view.View;
import android.widget.AdapterView;

import kk.filelocker.model.FileItem;

/** A tap on the home list or grid: selects in selection mode, else opens. */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final LockedContentsActivity activity;

    ItemClickListener(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.toggleItemSelection((FileItem) parent.getItemAtPosition(position), view);
    }
}
