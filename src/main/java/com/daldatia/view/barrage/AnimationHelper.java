package com.daldatia.view.barrage;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * @Describe 弹幕动画
 */
public class AnimationHelper {

    /**
     * Speed of a barrage in dp per second, so a longer path takes longer.
     */
    private static final int SPEED_DP_PER_SECOND = 100;

    /**
     * A horizontal slide from fromX to toX (pixels, relative to the view's place), fast at both
     * ends and slow in the middle.
     */
    public static Animation createTranslateAnim(Context context, int fromX, int toX) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        float density = context.getResources().getDisplayMetrics().density;
        long duration = (long) (Math.abs(fromX - toX) / density * 1000 / SPEED_DP_PER_SECOND);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateAccelerateInterpolator());
        anim.setFillAfter(true);
        return anim;
    }
}
