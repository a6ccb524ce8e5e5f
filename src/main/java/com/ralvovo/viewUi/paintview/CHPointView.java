/*
 * Draws a filled colored dot in the center of the view over a white disc whose radius is 3 px
 * larger, giving the dot a white rim. setRadius and setColor change the dot and schedule a redraw.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvovo.R;

public class CHPointView extends View {

    private Paint mPaint;
    /**
     * These starting sizes are replaced by the measured size on every onMeasure, and the center is
     * drawn from them.
     */
    private int mRectWidth = 60;
    private int mRectHeight = 60;
    private int mRadius = 10;
    private int mColor;
    private Context mContext;

    public CHPointView(Context context) {
        this(context, null);
    }

    public CHPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        init();
    }

    private void init() {
        mColor = mContext.getResources().getColor(R.color.draw_yellow);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mRectWidth = getMeasuredWidth();
        mRectHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        // The center uses integer division, so a view 61 px wide draws at x = 30. The white disc
        // is drawn first so that the colored dot covers all of it except the 3 px rim.
        canvas.drawCircle(mRectWidth/2, mRectHeight/2 , mRadius+3, mPaint);

        mPaint.setColor(mColor);
        canvas.drawCircle(mRectWidth/2, mRectHeight/2 , mRadius, mPaint);
    }

    public void setRadius(int radius){
        // The argument is halved, so setRadius(20) draws a dot of radius 10 with the white rim
        // reaching 13. postInvalidate lets callers on other threads change it.
        this.mRadius = radius/2;
        postInvalidate();
    }

    public void setColor(int color){
        this.mColor = color;
        postInvalidate();
    }
}
