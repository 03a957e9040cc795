package kk.filelocker.activities;

/** Moves the folder screen's selection into the picked folder. */
class MoveToFolderClickListener extends MoveFolderListener {

    MoveToFolderClickListener(LockedContentsFolderActivity activity, CharSequence[] folders) {
        super(activity, folders);
    }
}
