package kk.filelock;

import android.view.View;

/** A tap on the image shows or hides the toolbar and the buttons. */
class ImageClickEvent implements View.OnClickListener {

    private final ImageViewerActivity activity;

    ImageClickEvent(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int visibility = activity.toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        activity.toolbar.setVisibility(visibility);
        activity.bottomLayout.setVisibility(visibility);
    }
}
