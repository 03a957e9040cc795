/*
 * Scales the target on both axes together through 0.3, 1.3, 1, 1.2 and back to 1, with
 * BounceEaseInOut easing over the animator's duration.
 */
package com.daimajia.androidanimations.library.specials.in;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class BubbleAnimator extends BaseViewAnimator{


    @Override
    protected void prepare(View target) {
       // Both tracks share keyframes, easing and duration, so the view keeps its aspect ratio.
       getAnimatorAgent().playTogether(
                Glider.glide(Skill.BounceEaseInOut, getDuration(), ObjectAnimator.ofFloat(target,"scaleX", .3f, 1.3f, 1f, 1.2f,1f)),
                Glider.glide(Skill.BounceEaseInOut,getDuration(),ObjectAnimator.ofFloat(target,"scaleY",.3f, 1.3f, 1f, 1.2f,1f))
        );
    }
}
