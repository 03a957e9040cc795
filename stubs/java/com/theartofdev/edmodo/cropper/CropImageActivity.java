/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which no registry
 * serves: asks for an image (ACTION_GET_CONTENT), shows it in a CropImageView, and on Crop writes
 * the cropped image as a JPEG to the output uri and returns RESULT_OK.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.OutputStream;

import inno.filelocker.R;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = findViewById(R.id.cropImageView);
        final Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                result.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Only the output uri comes back, as the intent data; the library's
                // CropImageActivity returns a CropImage.ActivityResult in the
                // CROP_IMAGE_EXTRA_RESULT extra and an error result code instead of
                // RESULT_CANCELED on failure.
                setResult(RESULT_OK, new Intent().setData(output));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        findViewById(R.id.crop_button).setOnClickListener(v -> cropImageView.getCroppedImageAsync());
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            cropImageView.setImageUriAsync(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
