/*
 * Registers an imported camera file as an item in the Camera folder, with the storage work done on
 * the IO dispatcher, then shows a toast.
 */
package kk.lock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import o2.StoragePaths
import p2.AppUtils
import v2.TrashItem
import v2.TrashManager
import java.io.File

suspend fun importCameraFile(activity: LoginActivity, fileName: String) {
    withContext(Dispatchers.IO) {
        // Camera is created only if the activity's item list doesn't already contain it.
        if (!activity.getItems().contains("Camera")) {
            TrashManager.createFolder("Camera")
        }
        // For example, photo.flock gives the base name photo, with photo.jpg as both the thumbnail
        // file and the original name.
        val name = fileName.replace(".flock", "")
        val thumbPath = StoragePaths.rootPath(activity) + "/.valtavio/" + name + ".jpg"
        TrashManager.addItem(
            TrashItem(name = fileName,
                originalName = name + ".jpg",
                thumbnailPath = thumbPath,
                originalPath = StoragePaths.rootPath(activity) + "/.valtavio/" + fileName,
                folder = "Camera",
                size = File(StoragePaths.rootPath(activity) + "/.valtavio/" + fileName).length().toString(),
                baseName = name
            )
        )
    }
    // Runs after the IO block finishes, back on the caller's context.
    AppUtils.showToastResource(activity, R.string.imported_camera_photos)
}
