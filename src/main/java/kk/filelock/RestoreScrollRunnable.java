package kk.filelock;

/** Scrolls the list back to where it was when the folder on screen was left. */
class RestoreScrollRunnable implements Runnable {

    private final FileSelectorActivity activity;

    RestoreScrollRunnable(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fileList.setSelection((Integer) activity.scrollPositions.get(activity.pathStack.peek()));
    }
}
