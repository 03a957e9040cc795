package kk.filelocker.activities;

/** The home screen's banner. */
class AdListenerImpl extends AdLoadListener {

    AdListenerImpl(LockedContentsActivity activity) {
        super(activity);
    }
}
