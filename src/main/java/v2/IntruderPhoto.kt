package v2

import android.app.Activity
import valtavio.commonutils.AppLockHelper

/** A front-camera photo of whoever failed the login, saved at photoPath and listed as an intruder. */
class IntruderPhoto(private val activity: Activity, private val photoPath: String) {
    fun capture(): Boolean = AppLockHelper(activity, activity.packageName).takePicture(photoPath)
}
