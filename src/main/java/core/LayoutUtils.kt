package core

import android.content.Context
import android.content.res.Configuration

object LayoutUtils {
    /** Columns of a grid: more in landscape, and more again for small tiles. */
    fun getSpanCount(context: Context, small: Boolean): Int {
        val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val columns = if (landscape) 4 else 3
        return if (small) columns + 1 else columns
    }
}
