package o2

import android.content.Context
import valtavio.commonutils.StorageUtils

/** The storage root that holds the app's folder (.valtavio): the first one found. */
object StoragePaths {
    fun root(context: Context): String = StorageUtils.getStorageRoots()[0]

    fun rootPath(context: Context): String = root(context)
}
