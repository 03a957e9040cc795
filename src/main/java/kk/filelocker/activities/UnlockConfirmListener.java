package kk.filelocker.activities;

/** Unlocks the home screen's selection. */
class UnlockConfirmListener extends UnlockClickListener {

    UnlockConfirmListener(LockedContentsActivity activity) {
        super(activity);
    }
}
