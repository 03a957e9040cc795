package ads

import android.graphics.Typeface

/** The newer screens' typeface: the one z2.TypefaceLoader loads at start. */
object TypefaceLoader {
    fun getTypeface(): Typeface? = z2.TypefaceLoader.getTypeface()
}
