package kk.filelock;

import kk.androidutils.InstanceMessageUtils;

/** Going on after the large-file warning asks to confirm the lock. */
class LargeFileWarningListener implements InstanceMessageUtils.OkClickListener {

    private final FileSelectorActivity activity;

    LargeFileWarningListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.showLockConfirm();
    }
}
