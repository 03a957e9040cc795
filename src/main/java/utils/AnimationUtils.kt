/*
 * Shakes a view left and right by animating translationX, with optional start and end callbacks.
 */
package utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

object AnimationUtils {
    /** Shakes a view sideways, the given number of times, over the duration. */
    @JvmStatic
    fun shake(view: View, duration: Long, interpolator: TimeInterpolator?, onStart: (() -> Unit)?, times: Int, onEnd: (() -> Unit)?) {
        // For times 2 the offsets are -20, 20, -20, 20, 0: one left-right swing per time, ending
        // back at rest.
        val offsets = FloatArray(times * 2 + 1) { if (it == times * 2) 0f else if (it % 2 == 0) -20f else 20f }
        // The offsets are pixels added to the view's laid-out position.
        val animator = ObjectAnimator.ofFloat(view, "translationX", *offsets)
        animator.duration = duration
        // Null keeps the animator's default interpolator.
        if (interpolator != null) animator.interpolator = interpolator
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
        animator.start()
    }
}
