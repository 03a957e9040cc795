/*
 * Fades a view out to gone, or in from transparent to visible, over the given duration, with a
 * callback when each fade ends.
 */
package n2

import android.view.View

/** Fades of the newer version's screens. */
object AnimUtils {
    fun fadeOut(view: View, duration: Long, onEnd: () -> Unit) {
        view.animate().alpha(0f).setDuration(duration).withEndAction {
            view.visibility = View.GONE
            // Alpha goes back to 1 so the hidden view is fully opaque when it is shown again.
            view.alpha = 1f
            onEnd()
        }.start()
    }

    fun fadeIn(view: View, duration: Long, onStart: (() -> Unit)?, onEnd: () -> Unit) {
        onStart?.invoke()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).withEndAction(onEnd).start()
    }
}
