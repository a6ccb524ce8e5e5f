/*
 * A Chronometer that follows skin changes: the attributes it is inflated with and every later
 * text-appearance change are handed to a SkinCompatTextHelper, and applySkin asks that helper to
 * re-apply the text resources for the current skin.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

public class CHChronometer extends Chronometer implements SkinCompatSupportable {

    private SkinCompatTextHelper mTextHelper;

    public CHChronometer(Context context) {
        this(context, null);
    }

    public CHChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextHelper = SkinCompatTextHelper.create(this);
        mTextHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setTextAppearance(int resId) {
        // Routes through the two-argument overload so the helper also records the new appearance.
        setTextAppearance(getContext(), resId);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // mTextHelper is assigned only after super() returns, so any call made during superclass
        // construction finds it null.
        if (mTextHelper != null) {
            mTextHelper.onSetTextAppearance(context, resid);
        }
    }

    @Override
    public void applySkin() {
        if (mTextHelper != null) {
            mTextHelper.applySkin();
        }
    }
}
