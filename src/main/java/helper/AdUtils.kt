package helper

import android.content.Context

/** Banner ads of the trash screen: the ad stand-in loads none. */
object AdUtils {
    fun isAdLoaded(context: Context): Boolean = false
}
