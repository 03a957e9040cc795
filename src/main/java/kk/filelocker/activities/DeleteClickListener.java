package kk.filelocker.activities;

import inno.filelocker.R;
import kk.filelock.ImageViewerRecords;
import kk.filelocker.model.FileItem;

/** Deletes the selected files (they go to the trash, still locked) as the unlock takes them. */
class DeleteClickListener extends UnlockClickListener {

    DeleteClickListener(LockedContentsFolderActivity activity) {
        super(activity);
    }

    DeleteClickListener(LockedContentsActivity activity) {
        super(activity);
    }

    @Override
    void apply(FileItem file) {
        ImageViewerRecords.delete(database, file);
    }

    @Override
    int doneMessage() {
        return R.string.successfully_deleted;
    }
}
