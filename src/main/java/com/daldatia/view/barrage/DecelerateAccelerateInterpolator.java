/*
 * Maps progress 0, 0.5 and 1 to themselves along a tangent curve: fast at both ends, slowest
 * mid-way.
 */
package com.daldatia.view.barrage;

import android.view.animation.Interpolator;

/**
 * @Describe 减速加速
 */
public class DecelerateAccelerateInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		input *= 2;
		input -= 1;

		float result = (float) (Math.tan((input / 4) * Math.PI) / 2);
		return result + 0.5f;
	}
}
