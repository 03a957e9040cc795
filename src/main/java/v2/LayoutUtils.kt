/*
 * The settings request hands its callback to u2.BaseActivity's result handling when it can; image
 * loads go through Glide with a centre crop.
 */
package v2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.io.File
import valtavio.commonutils.FileOps

/** Helpers of the pattern login: storage and camera access, background images, the saved pattern. */
object LayoutUtils {
    /** Opens the all-files access settings of the app; onReturn runs when the user comes back. */
    fun requestAllFilesAccess(activity: Activity, onReturn: () -> Unit) {
        // The package URI opens this app's own access page rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
        // Only a u2.BaseActivity can run onReturn on coming back; any other activity just opens
        // the settings, and onReturn never runs.
        if (activity is u2.BaseActivity) {
            activity.startActivityForResult(intent, onReturn)
        } else {
            activity.startActivity(intent)
        }
    }

    /**
     * True only while the camera permission is granted; this does not ask for it.
     */
    fun hasCameraPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun loadImageFromPath(context: Context, path: String, imageView: ImageView, placeholder: Int) {
        val request = Glide.with(context).load(File(path)).centerCrop()
        // -1 means no placeholder: the view stays empty until the file loads.
        if (placeholder != -1) request.placeholder(placeholder)
        request.into(imageView)
    }

    fun loadImageFromResource(context: Context, resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).centerCrop().into(imageView)
    }

    fun getSavedPattern(context: Context): CharArray? = FileOps.loadPattern(context)
}
