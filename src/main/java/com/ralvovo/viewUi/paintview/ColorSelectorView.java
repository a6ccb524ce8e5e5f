/*
 * Palette view that lays the Config.mColor swatches out in square cells, eight to a row, and rings
 * the one at mSelectIndex. A touch that ends on a swatch makes it both highlighted and picked and
 * reports its colour. changeColorSelect redraws and reports the highlighted colour again only
 * while a pick is recorded, and cleanDefaultColor clears that record.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardavex.whiteboardsdk.Config;

/**
 * The pen colour palette of the tool popups: the Config.mColor swatches in rows of eight. A touch
 * picks a swatch and reports its colour.
 */
public class ColorSelectorView extends View {
    private static final int COLUMNS = 8;

    /** The swatch picked in this popup since it was opened, -1 when none. */
    public int defaultIndex = -1;
    /** The highlighted swatch. */
    public int mSelectIndex = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClickColorListener listener;

    public interface OnClickColorListener {
        void setSelectColor(int color);
    }

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorSelectResultListen(OnClickColorListener listener) {
        this.listener = listener;
    }

    /** Shows the highlighted swatch again and, if one was picked, reports its colour again. */
    public void changeColorSelect() {
        invalidate();
        if (defaultIndex >= 0 && listener != null) {
            // Reports the colour at mSelectIndex, which matches defaultIndex unless mSelectIndex
            // was set from outside.
            listener.setSelectColor(Color.parseColor(Config.mColor[mSelectIndex]));
        }
    }

    /** Forgets the pick (the user's own pen colour applies again). */
    public void cleanDefaultColor() {
        defaultIndex = -1;
    }

    private int rows() {
        // Rounds up so a part-filled row counts: 12 colours give (12 + 7) / 8 = 2 rows.
        return (Config.mColor.length + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the view asks for 28 dp per column, which is 448 px at density
            // 2.
            width = (int) (COLUMNS * 28 * getResources().getDisplayMetrics().density);
        }
        // The height keeps the cells square: 448 px wide with 2 rows gives 448 / 8 * 2 = 112 px.
        setMeasuredDimension(width, width / COLUMNS * rows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) COLUMNS;
        for (int i = 0; i < Config.mColor.length; i++) {
            float cx = (i % COLUMNS + 0.5f) * cell;
            float cy = (i / COLUMNS + 0.5f) * cell;
            if (i == mSelectIndex) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell / 12);
                paint.setColor(Color.parseColor("#2B7FFF"));
                // The blue ring around the highlighted swatch is drawn first, at a radius outside
                // the swatch's own.
                canvas.drawCircle(cx, cy, cell * 0.45f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(Config.mColor[i]));
            canvas.drawCircle(cx, cy, cell * 0.33f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            // A thin grey outline keeps light swatches visible against a light background.
            canvas.drawCircle(cx, cy, cell * 0.33f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts; returning true for every event keeps the whole gesture,
        // so the UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float cell = getWidth() / (float) COLUMNS;
            int column = (int) (event.getX() / cell);
            // The cell index comes from the touch position: with 56 px cells a lift at (100, 70)
            // is column 1, row 1, index 9. Touches past the last swatch or the right edge are
            // ignored.
            int index = (int) (event.getY() / cell) * COLUMNS + column;
            if (column < COLUMNS && index >= 0 && index < Config.mColor.length) {
                mSelectIndex = index;
                defaultIndex = index;
                invalidate();
                if (listener != null) {
                    listener.setSelectColor(Color.parseColor(Config.mColor[index]));
                }
            }
        }
        return true;
    }
}
