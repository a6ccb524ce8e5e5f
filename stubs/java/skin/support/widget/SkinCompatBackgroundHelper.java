/*
 * Stand-in for the skin.support skin library (not the real library): remembers a view's
 * background resource and sets it again from the current skin.
 */
package skin.support.widget;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {

    private final View mView;
    private int mBackgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
        SkinCompatManager.init(view.getContext());
    }

    /** Reads android:background from the layout attributes. */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        try {
            mBackgroundResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        if (SkinCompatManager.getInstance().getSkinResources() != null) {
            applySkin();
        }
    }

    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
        if (SkinCompatManager.getInstance().getSkinResources() != null) {
            applySkin();
        }
    }

    public void applySkin() {
        if (mBackgroundResId == 0) {
            return;
        }
        Drawable drawable;
        try {
            drawable = SkinCompatResources.getDrawable(mView.getContext(), mBackgroundResId);
        } catch (RuntimeException e) {
            return;
        }
        int left = mView.getPaddingLeft(), top = mView.getPaddingTop();
        int right = mView.getPaddingRight(), bottom = mView.getPaddingBottom();
        mView.setBackground(drawable);
        mView.setPadding(left, top, right, bottom);
    }
}
