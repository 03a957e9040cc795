package o2

import android.app.Activity
import android.preference.PreferenceManager
import valtavio.commonutils.StorageUtils

/** Gets storage ready before the locker opens: the app folders, and which roots can be written. */
object FileLockSetup {
    fun prepare(activity: Activity) {
        StorageUtils.createStorageDirs()
        StorageUtils.checkSdcardWritable(PreferenceManager.getDefaultSharedPreferences(activity))
    }
}
