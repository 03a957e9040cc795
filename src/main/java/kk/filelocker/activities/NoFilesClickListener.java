package kk.filelocker.activities;

/** A tap on the empty home screen's image adds files. */
class NoFilesClickListener extends AddFilesClickListener {

    NoFilesClickListener(LockedContentsActivity activity) {
        super(activity);
    }
}
