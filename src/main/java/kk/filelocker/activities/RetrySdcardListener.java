package kk.filelocker.activities;

/** Opens the folder picker again, for the SD card's root (request 42). */
class RetrySdcardListener extends ContinueSdcardListener {

    RetrySdcardListener(LockedContentsActivity activity) {
        super(activity);
    }
}
