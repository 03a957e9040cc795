package ads

import android.graphics.Typeface

/** The newer screens' typeface: the one z2.AdInitializer loads at start. */
object AdInitializer {
    fun getTypeface(): Typeface? = z2.AdInitializer.getTypeface()
}
