/*
 * A countdown ring that draws a filled center disc, a full background ring and a foreground arc
 * starting at the top. Widths and colors come from the Arc styleable attributes and can be changed
 * through the setters. start animates the arc's sweep from -360 to 0 over the duration set by
 * setDuration, so a full ring shrinks to nothing. When the sweep reaches 0 the listener is told.
 * setProgress sets the sweep directly, without animation.
 */
package com.daldatia.view.toolview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daldatia.R;

import skin.support.widget.SkinCompatView;

/**
 * 倒计时菜单
 */

public class CHArcView extends SkinCompatView
{

    private Context mContext;

    // 画圆弧
    private Paint mPaint;
    /**
     * Arc bounds, inset by half the stroke width so the stroke stays inside the view; recomputed
     * in onMeasure.
     */
    private RectF rectF;
    private int mCenterColor; // 中间颜色
    private int mArcColor; // 圆弧颜色
    private int mArcBgColor;
    private int mArcWidth; // 宽度
    private int mArcDivideWidth;
    private int mCenterX; // 圆心x
    private int mCenterY; // 圆心y
    private int mCenterRadius; // 半径
    /**
     * Sweep in degrees for the foreground arc; negative values draw counterclockwise, so -180 is
     * half a ring.
     */
    private float mAngle = 0;
    /**
     * Animation length in milliseconds, applied in start; it stays 0 until setDuration is called.
     */
    private int mDuration;

    // 动画
    private ValueAnimator mAnimator;
    private OnArcViewListener mOnArcViewListener;

    public CHArcView(Context context) {
        this(context, null);
    }

    public CHArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Unset attributes fall back to 10px widths, a blue arc, and a white ring background and
        // center.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Arc,
                0, 0);
        try {
            mArcWidth = typedArray.getDimensionPixelSize(R.styleable.Arc_arc_width, 10);
            mArcDivideWidth = typedArray.getDimensionPixelSize(R.styleable.Arc_arc_divide_width, 10);
            mArcColor = typedArray.getColor(R.styleable.Arc_arc_arc_color, Color.BLUE);
            mArcBgColor = typedArray.getColor(R.styleable.Arc_arc_bg_color,Color.WHITE);
            mCenterColor = typedArray.getColor(R.styleable.Arc_arc_center_color, Color.WHITE);
        } finally {
            typedArray.recycle();
        }

        init();
        initAnimator();
    }



    private void init() {
        // 画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // 圆的左上右下
        rectF = new RectF();
    }

    private void initAnimator() {
        mAnimator = ValueAnimator.ofFloat(-360, 0);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mAngle = (float) valueAnimator.getAnimatedValue();
                // Only a value of exactly 0 fires onAnimFinish, which the animator reaches on the
                // last frame of a full run.
                if (mAngle == 0 && mOnArcViewListener != null)
                    mOnArcViewListener.onAnimFinish();
                postInvalidate();
            }
        });
    }

    /**
     * Neither width setter remeasures or redraws; rectF and the radius pick up the new value only
     * at the next onMeasure.
     */
    public void setArcWidth(int arcWidth)
    {
        mArcWidth = arcWidth;
    }

    public void setArcDivideWidth(int arcDivideWidth) { mArcDivideWidth = arcDivideWidth; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();

        // Example: width 100, arc width 10 and divide width 10 give bounds 5..95 and a center
        // radius of (100-20-20)/2 = 30. The radius uses the width alone.
        rectF.set(mArcWidth / 2, mArcWidth / 2, mWidth - mArcWidth / 2, mHeight - mArcWidth / 2);
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
        mCenterRadius = (mWidth - mArcWidth * 2 - mArcDivideWidth * 2) / 2;
    }

    public void setArcColor(int centerColor, int arcColor, int bgColor) {
        mCenterColor = centerColor;
        mArcColor = arcColor;
        mArcBgColor = bgColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke width matters only for the two STROKE arcs; the FILL circle ignores it.
        mPaint.setStrokeWidth(mArcWidth);

        // 画中心
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);
        canvas.drawCircle(mCenterX, mCenterY, mCenterRadius, mPaint);

        // 画弧
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mArcBgColor);
        canvas.drawArc(rectF, 0, 360, false, mPaint);
        mPaint.setColor(mArcColor);
        // Drawn over the full background ring, starting at 270 degrees, which is the top of the
        // circle.
        canvas.drawArc(rectF, 270, mAngle, false, mPaint);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setProgress(int progress) {
        // progress is a percentage: 50 gives a 180 degree clockwise sweep, unlike the negative
        // sweeps of the animator. It is not clamped, so 150 gives 540.
        mAngle = (360 * progress) / 100f;
        postInvalidate();
    }

    public void start() {
        // Rebuilds the animator if it is missing; a duration of 0 makes the run end at once.
        if (mAnimator == null)
            initAnimator();

        mAnimator.setDuration(mDuration);
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null)
            mAnimator.cancel();
    }

    public void setOnArcViewListener(OnArcViewListener listener) {
        mOnArcViewListener = listener;
    }

    public interface OnArcViewListener {
        void onAnimFinish();
    }
}
