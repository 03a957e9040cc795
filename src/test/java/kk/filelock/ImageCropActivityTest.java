/*
 * Runs the crop screen with native graphics so real bitmaps are decoded and encoded. Each test
 * writes a 200×100 PNG, starts the activity with input and output paths, and waits for its
 * progress bar to hide before acting. One test confirms the crop and reads back the JPEG's size.
 * The other checks that back removes the source only when deleteOnCancel is set.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import inno.filelocker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final File source = new File(dir, "photo.png");
    private final File output = new File(dir, "crop.jpg");

    @Before
    public void setUp() {
        TestStorage.prepare();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and draining the main looper each time, so background
     * work and the results it posts can finish. Fails when the condition still does not hold after
     * about 5 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<ImageCropActivity> start(boolean deleteOnCancel) throws Exception {
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("filePath", source.getPath())
                .putExtra("outputPath", output.getPath())
                .putExtra("deleteOnCancel", deleteOnCancel);
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();
        View progress = controller.get().findViewById(R.id.progressBar);
        // The test treats the progress bar turning GONE as the end of loading, so later actions
        // see a ready screen.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void cropsTheImageIntoAJpegAtTheOutputPath() throws Exception {
        ImageCropActivity activity = start(false).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved crop is 160×80, which is 80% of each side of the 200×100 source and keeps its
        // 2:1 shape.
        assertEquals(160, options.outWidth);
        assertEquals(80, options.outHeight);
    }

    @Test
    public void backDeletesTheSourceOnlyWhenAsked() throws Exception {
        ImageCropActivity kept = start(false).get();
        // Without deleteOnCancel, back finishes at once and the source stays in place.
        kept.onBackPressed();
        assertTrue(kept.isFinishing());
        assertTrue(source.exists());

        ImageCropActivity deleting = start(true).get();
        deleting.onBackPressed();
        // With deleteOnCancel the test waits for finishing, then checks that neither the source
        // nor any output file remains.
        waitFor(deleting::isFinishing);
        assertFalse(source.exists());
        assertFalse(output.exists());
    }
}
