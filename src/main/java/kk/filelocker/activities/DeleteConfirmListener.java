package kk.filelocker.activities;

/** Deletes the home screen's selection. */
class DeleteConfirmListener extends DeleteClickListener {

    DeleteConfirmListener(LockedContentsActivity activity) {
        super(activity);
    }
}
