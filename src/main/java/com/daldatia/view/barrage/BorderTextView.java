/*
 * A text view that draws a 1 dp rectangle in the given colour around its text, on top of the
 * normal text drawing, using a stroke paint set up once in the constructor.
 */
package com.daldatia.view.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * @Describe 带边框的弹幕文字
 */
public class BorderTextView extends AppCompatTextView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public BorderTextView(Context context, int borderColor) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BarrageTools.dp2px(context, 1));
        mBorderPaint.setColor(borderColor);
    }

    /**
     * The border hugs the text (the view itself is as wide as the whole flight path).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the view, because a
        // stroke is centred on the rectangle's edge.
        float half = mBorderPaint.getStrokeWidth() / 2;
        float textWidth = getPaint().measureText(getText().toString());
        // The right edge is the smaller of the view's edge and padding plus text width, so a wide
        // view gets a border only as wide as its text: width 800, padding 10 and 10, text 100 and
        // stroke 3 give right = min(798.5, 118.5) = 118.5.
        float right = Math.min(getWidth() - half, getPaddingLeft() + textWidth + getPaddingRight() - half);
        mRect.set(half, half, right, getHeight() - half);
        canvas.drawRect(mRect, mBorderPaint);
    }
}
