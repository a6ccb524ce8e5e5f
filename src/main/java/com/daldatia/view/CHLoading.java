/*
 * Draws a loading spinner: a rounded background filling the view and twelve white spokes around
 * the center, each with its own transparency. An infinite ValueAnimator steps an integer from 12
 * down to 1 over each 1500 ms cycle, and each new value triggers a redraw that shifts the
 * transparency pattern by one spoke, so the faded gap appears to turn. show and hide start and
 * cancel the animation along with the visibility.
 */
package com.daldatia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.daldatia.R;

public class CHLoading extends View implements  ValueAnimator.AnimatorUpdateListener {

    private Paint mPaint;
    private int mBgColor;
    private float mBgRadius;
    private int mLineWidth;
    private int mLineLength;
    private int mLineColor;
    private int mValue;
    private int mCenterX, mCenterY;
    private RectF rectF = new RectF();
    public ValueAnimator mAnimator;
    private Context mContext;
    private int mDuration;
    private int mLastValue;

    public CHLoading(Context context) {
        this(context, null);
    }

    public CHLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
        initAnimator();
    }

    private void initPaint() {
        mDuration = 1500;
        mBgColor = mContext.getResources().getColor(R.color.loading_bg_color);
        mLineColor = Color.WHITE;
        mBgRadius = mContext.getResources().getDimension(R.dimen.dp_22);
        mLineWidth = (int) mContext.getResources().getDimension(R.dimen.dp_3);
        mLineLength = (int) mContext.getResources().getDimension(R.dimen.dp_11);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initAnimator() {
        // Counting down rather than up moves the pattern one spoke clockwise per step.
        mAnimator = ValueAnimator.ofInt(12, 1);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
        rectF.set(0, 0, mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBgColor);
        canvas.drawRoundRect(rectF, mBgRadius, mBgRadius, mPaint);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
        for (int i = 0; i < 12; i++) {
            // Multiplying before dividing keeps integer precision. For mValue 12, spoke 0 gets
            // 255*11/12 = 233 and spoke 1 gets 0; one step later, at mValue 11, the zero-alpha
            // spoke is spoke 2.
            int alpha = 255 * ((i - 1 + mValue) % 12) / 12;
            mPaint.setAlpha(alpha);
            // Each spoke runs from mLineLength plus half the stroke width above the center out to
            // twice mLineLength; twelve 30° rotations total 360°, leaving the canvas at its
            // starting angle.
            canvas.drawLine(mCenterX, mCenterY - mLineLength - (float) mLineWidth / 2, mCenterX, mCenterY - mLineLength * 2, mPaint);
            canvas.rotate(30, mCenterX, mCenterY);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mValue = (int) animation.getAnimatedValue();
        // Redraws only when the integer value changes, not on every animation frame;
        // postInvalidate also works off the UI thread.
        if (mValue != mLastValue) {
            postInvalidate();
            mLastValue = mValue;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Rebuilds the animator if the public mAnimator was set to null.
        if (mAnimator == null) {
            initAnimator();
        }
        mAnimator.start();
    }

    public void hide() {
        setVisibility(GONE);
        mAnimator.cancel();
    }
}
