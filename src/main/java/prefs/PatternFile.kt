package prefs

import android.content.Context
import valtavio.commonutils.FileOps

object PatternFile {
    /** The saved unlock pattern (files/pattern). */
    fun loadPattern(context: Context): CharArray? = FileOps.loadPattern(context)
}
