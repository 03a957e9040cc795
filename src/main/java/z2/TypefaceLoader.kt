package z2

import android.content.Context
import android.graphics.Typeface
import valtavio.commonutils.FontHolder

/** Start-up of the app's shared resources: the typeface its screens use (FontHolder's). */
object TypefaceLoader {
    fun initialize(context: Context) {
        FontHolder.loadTypeface(context)
    }

    fun getTypeface(): Typeface? = FontHolder.getTypeface()
}
