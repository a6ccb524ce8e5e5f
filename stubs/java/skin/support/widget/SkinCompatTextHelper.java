/*
 * Stand-in for the skin.support skin library (not the real library): remembers a text view's
 * text and hint colour resources and sets them again from the current skin.
 */
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatTextHelper {

    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.textColorHint};

    private final TextView mView;
    private int mTextColorResId;
    private int mTextColorHintResId;

    private SkinCompatTextHelper(TextView view) {
        mView = view;
        SkinCompatManager.init(view.getContext());
    }

    public static SkinCompatTextHelper create(TextView textView) {
        return new SkinCompatTextHelper(textView);
    }

    /** Reads android:textColor and android:textColorHint from the layout attributes. */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            mTextColorResId = a.getResourceId(0, 0);
            mTextColorHintResId = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
        if (SkinCompatManager.getInstance().getSkinResources() != null) {
            applySkin();
        }
    }

    /** Takes the text colours of a text appearance style. */
    public void onSetTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, ATTRS);
        try {
            if (a.hasValue(0)) {
                mTextColorResId = a.getResourceId(0, 0);
            }
            if (a.hasValue(1)) {
                mTextColorHintResId = a.getResourceId(1, 0);
            }
        } finally {
            a.recycle();
        }
        if (SkinCompatManager.getInstance().getSkinResources() != null) {
            applySkin();
        }
    }

    public void applySkin() {
        try {
            if (mTextColorResId != 0) {
                mView.setTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColorResId));
            }
            if (mTextColorHintResId != 0) {
                mView.setHintTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColorHintResId));
            }
        } catch (RuntimeException e) {
            // a colour given as a literal, not a resource: nothing to re-read
        }
    }
}
