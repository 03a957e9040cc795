/*
 * Loads an image file into a crop view, lets the user crop it and saves the crop as a JPEG at a
 * second path. onCreate reads both paths and a delete flag from the intent and starts the async
 * load. The done menu item requests the crop, and the crop-complete listener writes the file off
 * the main thread, then returns RESULT_OK and finishes.
 */
package kk.filelock

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.theartofdev.edmodo.cropper.CropImageView
import inno.filelocker.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n2.DebugLog
import q2.ActivityImageCropBinding
import u2.BaseActivity
import z2.TypefaceLoader

class ImageCropActivity : BaseActivity() {

    private lateinit var binding: ActivityImageCropBinding
    private var filePath = ""
    /**
     * When true, backing out first deletes the source file at filePath.
     */
    private var deleteOnCancel = false

    override fun backPressed() {
        DebugLog.log("backPressed()")
        if (deleteOnCancel) {
            // The delete runs on IO and super.backPressed() follows on Main, so the screen closes
            // only after the delete has finished.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    File(filePath).delete()
                }
                super.backPressed()
            }
        } else {
            super.backPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageCropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)
        binding.title.typeface = TypefaceLoader.getTypeface()
        binding.title.text = "Image cropper"
        filePath = intent.getStringExtra("filePath") ?: ""
        val outputPath = intent.getStringExtra("outputPath") ?: ""
        deleteOnCancel = intent.getBooleanExtra("deleteOnCancel", false)
        binding.progressBar.visibility = View.VISIBLE
        binding.cropImageView.setImageUriAsync(Uri.fromFile(File(filePath)))
        // Hides the progress bar on success and on error alike, since error is not checked.
        binding.cropImageView.setOnSetImageUriCompleteListener { view, uri, error ->
            binding.progressBar.visibility = View.GONE
            DebugLog.log("Image uri loaded")
        }
        binding.cropImageView.setOnCropImageCompleteListener { cropImageView, result ->
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    // Any existing file at outputPath is overwritten at JPEG quality 85, and use
                    // closes the stream even if compress throws.
                    FileOutputStream(File(outputPath)).use { stream ->
                        result.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
                        stream.flush()
                    }
                }
                binding.progressBar.visibility = View.GONE
                // No result data is attached, so the caller finds the crop at the outputPath it
                // passed in.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_crop, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.done -> {
                binding.progressBar.visibility = View.VISIBLE
                // The crop-complete listener set in onCreate receives this result and hides the
                // progress bar again.
                binding.cropImageView.getCroppedImageAsync()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
