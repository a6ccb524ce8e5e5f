/*
 * Adds skin support to RecyclerView. A skin background helper reads the background attributes at
 * construction and records background resources set later. The helper reapplies the background
 * when the skin changes and applySkin is called.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class CHRecyclerView extends RecyclerView implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundHelper;

    public CHRecyclerView(Context context) {
        this(context, null);
    }

    public CHRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // The helper is assigned only after the super constructor returns, so a call made during
        // super construction finds it null and is skipped.
        if (mBackgroundHelper != null) {
            mBackgroundHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        // Same null guard as setBackgroundResource.
        if (mBackgroundHelper != null) {
            mBackgroundHelper.applySkin();
        }
    }


}
