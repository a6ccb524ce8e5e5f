/*
 * Plays a pulse on an ImageView: scale, an upward shift of one view height and a fade run together
 * for 800 ms and end at their start values.
 */
package com.daldatia.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

/**
 * The "flower sent" effect on the flower button: it grows, rises and fades, then comes back.
 */
public class FlowerAnimation {

    private AnimatorSet mAnimatorSet;

    public void startAnimation(ImageView view) {
        // Each call starts again from the start values, and cancelling the running set first keeps
        // two sets from driving the same properties at once.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.6f, 1f);
        ObjectAnimator rise = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getHeight(), 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(scaleX, scaleY, rise, alpha);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.start();
    }
}
