/*
 * Builds one zoomable PhotoView page for each entry of the viewer's image list and loads it from
 * the record's locked path through the shared Picasso instance. The adapter reads and writes the
 * viewer's fields: the page built at the viewer's current position becomes the viewer's photoView.
 * A tap on any page is passed on as a click on the pager view, so the pager's own click listener
 * handles it.
 */
package kk.filelock;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;

import inno.filelocker.R;
import kk.appinfo.AppRecord;
import uk.co.senab.photoview.PhotoView;

/** One zoomable page a locked image; a tap on it is the pager's click event. */
class ImagePagerAdapter extends PagerAdapter {

    private final ImageViewerActivity activity;
    private final ArrayList images;

    ImagePagerAdapter(ImageViewerActivity activity, ArrayList images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        // The list is raw, so each entry is cast here, and an entry that is not an AppRecord
        // throws ClassCastException.
        File file = new File(ImageViewerRecords.lockedPath((AppRecord) images.get(position)));
        // RGB_565 keeps two bytes per pixel instead of four and drops alpha. The placeholder shows
        // until the decode finishes.
        MyApplication.picasso.load(file).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_image).into(photoView);
        photoView.setOnViewTapListener((view, x, y) -> activity.findViewById(R.id.pager).performClick());
        // Only the page at the viewer's position replaces photoView. Pages built for neighbours
        // leave it unchanged.
        if (position == activity.position) activity.photoView = photoView;
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every live page on notifyDataSetChanged, so a
        // removed image leaves no stale page behind.
        return POSITION_NONE;
    }
}
