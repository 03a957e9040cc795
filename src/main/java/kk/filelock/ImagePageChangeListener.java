package kk.filelock;

import androidx.viewpager.widget.ViewPager;

/** Keeps the viewer's position on the page on screen. */
class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final ImageViewerActivity activity;

    ImagePageChangeListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.position = position;
    }
}
