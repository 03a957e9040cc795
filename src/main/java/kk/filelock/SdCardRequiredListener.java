package kk.filelock;

/** The picker was left without a folder: the same new try as for a wrong folder. */
class SdCardRequiredListener extends SdCardRetryListener {

    SdCardRequiredListener(FileSelectorActivity activity) {
        super(activity);
    }
}
