package kk.filelocker.activities;

/** Opens the folder picker again, for the SD card's root (request 42). */
class NoFolderSelectedListener extends ContinueSdcardListener {

    NoFolderSelectedListener(LockedContentsFolderActivity activity) {
        super(activity);
    }
}
