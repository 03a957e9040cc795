package kk.filelocker.activities;

/** The storage list's banner. */
class DirectoryAdListener extends AdLoadListener {

    DirectoryAdListener(DirectorySelectorActivity activity) {
        super(activity);
    }
}
