package kk.filelock;

import android.view.View;

/** A crumb goes back to its folder: the folders opened after it leave the stack. */
class BreadcrumbClickListener implements View.OnClickListener {

    private final FileSelectorActivity activity;

    BreadcrumbClickListener(FileSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int depth = (Integer) view.getTag();
        while (activity.pathStack.size() > depth) {
            activity.pathStack.pop();
        }
        activity.refresh();
    }
}
