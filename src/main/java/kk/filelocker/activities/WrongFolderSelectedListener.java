package kk.filelocker.activities;

/** Opens the folder picker again, for the SD card's root (request 42). */
class WrongFolderSelectedListener extends ContinueSdcardListener {

    WrongFolderSelectedListener(LockedContentsFolderActivity activity) {
        super(activity);
    }
}
