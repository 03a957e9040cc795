/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which no registry
 * serves: CropImage.activity() starts CropImageActivity, which lets the user pick an image, crop
 * it and have it written to the output uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_OUTPUT_URI = "com.theartofdev.edmodo.cropper.OUTPUT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static final class ActivityBuilder {
        private Uri outputUri;

        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_OUTPUT_URI, outputUri), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
