/*
 * Static factories for view animations. The list-view factory combines a fade and a slide into one
 * set, then wraps it in a controller that staggers the children. The other three each build a
 * single alpha, translate or scale animation with the given duration and keep its end state.
 */
package kk.androidutils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /**
     * Each child fades in from transparent while sliding down from one of its own heights above
     * its place, both over 100 ms; the true flag makes the set share one interpolator.
     */
    public static LayoutAnimationController getListViewAnimation1() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // A delay of 0.5 starts each child half the 100 ms duration, 50 ms, after the previous
        // one.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        return controller;
    }

    public static AlphaAnimation getAlphaAnimation(float alpha1, float alpha2,
                                                   long duration) {
        AlphaAnimation animation = new AlphaAnimation(alpha1, alpha2);
        animation.setDuration(duration);
        // Fill-after keeps the view at the final alpha once the animation ends instead of snapping
        // back.
        animation.setFillAfter(true);
        return animation;
    }

    public static TranslateAnimation getTranslateAnimation(float fromXDelta,
                                                           float toXDelta, float fromYDelta, float toYDelta,
                                                           long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta,
                toXDelta, fromYDelta, toYDelta);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    public static ScaleAnimation getScaleAnimation(float fromScaleX,
                                                   float toScaleX, float fromScaleY, float toScaleY, long duration) {
        // Pivot points of 0.5 relative to self scale the view about its own center.
        ScaleAnimation animation = new ScaleAnimation(fromScaleX, toScaleX,
                fromScaleY, toScaleY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

}
