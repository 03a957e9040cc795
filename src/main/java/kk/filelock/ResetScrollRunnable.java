package kk.filelock;

/** Shows a newly opened folder from its top. */
class ResetScrollRunnable implements Runnable {

    private final FileSelectorActivity activity;

    ResetScrollRunnable(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fileList.setSelection(0);
    }
}
