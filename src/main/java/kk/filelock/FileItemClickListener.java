/*
 * Handles a tap on a row of the file selector: a folder opens through openDirectory, and a file
 * toggles its selected flag, which is mirrored in the activity's selectedFiles.
 */
package kk.filelock;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import kk.filelocker.model.FileItem;

/** A folder opens; a file is selected, or deselected when it was. */
class FileItemClickListener implements AdapterView.OnItemClickListener {

    private final FileSelectorActivity activity;

    FileItemClickListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = (FileItem) activity.files.get(position);
        if (!item.isFile()) {
            activity.openDirectory(new File(item.getPath()));
            return;
        }
        // The flag and the list change together, so the row's tick and the selection stay in step;
        // tapping a file twice adds it and then removes it.
        item.setSelected(!item.isSelected());
        if (item.isSelected()) activity.selectedFiles.add(item);
        else activity.selectedFiles.remove(item);
        activity.adapter.notifyDataSetChanged();
        activity.updateTitle();
    }
}
