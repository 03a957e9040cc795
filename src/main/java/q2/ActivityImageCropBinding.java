/*
 * Inflates activity_image_crop without a parent and looks up its views by id once, so callers
 * reach them as fields; inflate is the only way to get an instance.
 */
package q2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImageView;

import inno.filelocker.R;

/** View binding of layout activity_image_crop. */
public final class ActivityImageCropBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView title;
    public final ProgressBar progressBar;
    public final CropImageView cropImageView;

    /**
     * Each lookup searches the whole tree under root, once per inflate.
     */
    private ActivityImageCropBinding(LinearLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        title = root.findViewById(R.id.title);
        progressBar = root.findViewById(R.id.progressBar);
        cropImageView = root.findViewById(R.id.cropImageView);
    }

    public static ActivityImageCropBinding inflate(LayoutInflater inflater) {
        // attachToRoot is false, so the caller attaches the tree; the cast needs the layout's root
        // to be a LinearLayout.
        return new ActivityImageCropBinding((LinearLayout) inflater.inflate(R.layout.activity_image_crop, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
