package kk.filelocker.activities;

import android.view.View;
import android.widget.AdapterView;

import kk.filelocker.model.FileItem;

/** A long press on the folder list or grid starts a selection with the item. */
class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final LockedContentsFolderActivity activity;

    ListItemLongClickListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectItem((FileItem) parent.getItemAtPosition(position), view);
        return true;
    }
}
