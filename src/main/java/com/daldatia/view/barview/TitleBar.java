/*
 * Builds a fixed-height bar in code as a frame layout with three children, all anchored to its
 * bottom: a back image at the start, a single-line centred title and a horizontal row of action
 * buttons at the end. onMeasure forces the height to 48 dp plus vertical padding. Because of that,
 * setImmersive only has to add top padding equal to the status bar height, and the children then
 * sit below the status bar. Actions become square image or text buttons and are appended to the
 * right-hand row in call order.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back image on the left (shown once set), the title in the middle and
 * action buttons on the right. Immersive, it also reaches under the status bar.
 */
public class TitleBar extends FrameLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private final ImageView mLeftImage;
    private final TextView mTitle;
    private final LinearLayout mRightLayout;
    private final int mBarHeight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All children are sized from this value: the back image and each action button are
        // squares of this side, and the title is this tall.
        mBarHeight = dp(BAR_HEIGHT_DP);

        mLeftImage = new ImageView(context);
        mLeftImage.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until setLeftImageResource supplies an image.
        mLeftImage.setVisibility(GONE);
        addView(mLeftImage, new LayoutParams(mBarHeight, mBarHeight, Gravity.START | Gravity.BOTTOM));

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Margins of one bar height on each side keep the title out of the square at either end;
        // past that width the title ellipsizes at its end.
        titleParams.leftMargin = mBarHeight;
        titleParams.rightMargin = mBarHeight;
        addView(mTitle, titleParams);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight, Gravity.END | Gravity.BOTTOM));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /** Title text size in pixels. */
    public void setTitleSize(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
        mLeftImage.setVisibility(VISIBLE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftImage.setOnClickListener(listener);
    }

    /**
     * Adds a button at the right end; an ImageAction gives an ImageView. A click runs the
     * action's performAction.
     */
    public View addAction(final Action action) {
        View view;
        // A nonzero drawable resource id makes an image button and the action's text is ignored;
        // with 0 a text button is built instead.
        if (action.getDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(action.getDrawable());
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(action.getText());
            // Text buttons take the title's colour as it is at this call; a later setTitleColor
            // does not recolour buttons already added.
            text.setTextColor(mTitle.getCurrentTextColor());
            view = text;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Each button is a bar-height square added after the earlier ones; the row is aligned to
        // the end, so it grows toward the start.
        mRightLayout.addView(view, new LinearLayout.LayoutParams(mBarHeight, mBarHeight));
        return view;
    }

    /** Immersive: the bar grows by the status bar's height and keeps its content below it. */
    public void setImmersive(boolean immersive) {
        // Only the top padding changes, so turning immersive off sets the top padding to 0. The
        // layout request lets onMeasure apply the new height.
        setPadding(getPaddingLeft(), immersive ? getStatusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is always EXACTLY, whatever the parent asks: 48 dp at density 3 is 144
        // px, and a 72 px status bar padding makes it 216 px.
        int height = mBarHeight + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the
        // identifier is 0 and the height is 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel, as BarrageTools.dp2px does.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A title bar button: an image (getDrawable not 0) or a text. */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /** A button showing an image. */
    public static abstract class ImageAction implements Action {
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        @Override
        public String getText() {
            return null;
        }
    }
}
