/*
 * Draws a microphone icon on the left and, while the mic is shown as open, three rising bars to
 * its right. The first mPrecess bars use the skin color ch_color4 and the rest are white.
 * onMeasure derives the icon box, bar stroke width and bar height from the measured size, and
 * onDraw and the getLeft/getTop/getBottom helpers read them, so the geometry is only valid after a
 * measure pass. openMic, setMicIcon and setIndex change the shared state and request a redraw
 * through postInvalidate.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.daldatia.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatView;

/**
 * @Describe 音量控件
 */
public class VolumeView extends SkinCompatView {
    private Context mContext;
    //当前进度
    private int mPrecess;

    //音量条数
    private static final int TOTAL_LINE = 3;

    private Paint mPaint;

    /**
     * Per-bar growth: bar i rises about i times this fraction of mHeight above a shared bottom, so
     * later bars are taller.
     */
    private double mStep = 0.19999999999999998;

    private int mHeight;

    private int mMicWidth;

    private int mLineWidth;

    private RectF mBitmapRect;

    private Bitmap mBitmap;
    //可能会有修改 所以这里要使用 一个 全局变量来 记录 当前 显示的图片
    private Bitmap mMicOpenBitmap;
    private Bitmap mMicCloseBitmap;

    /**
     * False while the closed icon or a custom icon from setMicIcon is shown; onDraw then draws
     * only the icon.
     */
    private boolean openMic = true;

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPrecess = 1;
        mLineWidth = 5;
        mContext = context;
        init();
    }

    private void init() {
        //抗锯齿
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        //位图过滤
        mPaint.setFilterBitmap(true);
        //实心
        mPaint.setStyle(Paint.Style.FILL);
        //圆头
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mBitmapRect = new RectF();

        Drawable d1 = SkinCompatResources.getDrawable(mContext, R.mipmap.icon_video_open_mic);
        Drawable d2 = SkinCompatResources.getDrawable(mContext, R.mipmap.icon_video_close_mic);

        // Both resources must be bitmap drawables, otherwise these casts throw ClassCastException.
        mMicOpenBitmap = ((BitmapDrawable) d1).getBitmap();
        mMicCloseBitmap = ((BitmapDrawable) d2).getBitmap();

        mBitmap = mMicOpenBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制图标
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
        }
        if (!openMic) {
            return;
        }
        //一共有多少段
        for (int i = 1; i <= TOTAL_LINE; i++) {
            drawLine(i, canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthS = getMeasuredWidth();

        mHeight = getMeasuredHeight();

        // The icon box keeps a 15:19 width-to-height ratio; a 100x38 measure gives mMicWidth 30.
        mMicWidth = mHeight * 15 / 19;

        // Five stroke-wide slots (three bars, two gaps) share the width left after the icon and a
        // 5px gap: (100-30-5)/5 = 13.
        mLineWidth = (widthS - mMicWidth - 5) / (2 * TOTAL_LINE - 1);

        mPaint.setStrokeWidth(mLineWidth);
        mBitmapRect.set(0, 0, mMicWidth, mHeight);
        // Reduced only after the icon rect is set, so the icon uses the full 38px height while the
        // bars work with 33.
        mHeight = mHeight - 5;
    }

    public void openMic(boolean open) {
        mBitmap = open ? mMicOpenBitmap : mMicCloseBitmap;
        openMic = open;
        postInvalidate();
    }

    /**
     * 设置其他icon
     */
    public void setMicIcon(int res) {
        // Decodes a fresh bitmap on every call and hides the bars; openMic(true) restores the open
        // icon and the bars.
        mBitmap = BitmapFactory.decodeResource(getResources(), res);
        openMic = false;
        postInvalidate();
    }

    /**
     * 设置当前进度并刷新
     */
    public void setIndex(int index) {
        // Skips the redraw when the level is unchanged; 0 leaves every bar white, and 3 or more
        // colors them all.
        if (mPrecess == index) {
            return;
        }
        this.mPrecess = index;
        postInvalidate();
    }

    private void drawLine(int index, Canvas canvas) {
        int color1 = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int color;
        if (index <= mPrecess) {
            color = color1;
        } else {
            color = mContext.getResources().getColor(R.color.white);

        }
        mPaint.setColor(color);
        canvas.drawLine(getLeft(index), getTop(index), getLeft(index), getBottom(index), mPaint);

    }

    private int getLeft(int index) {
        // Bars start after the icon plus 5px and sit two stroke widths apart; with stroke 13 and
        // icon 30, x is 41, 67 and 93.
        return mLineWidth / 2 + (mLineWidth * 2) * (index - 1) + mMicWidth + 5;
    }

    private int getTop(int index) {
        // Uses integer halving of mLineWidth; with mHeight 33 and stroke 13, bar 3 tops at
        // (int)(33-19.8-6) = 7.
        return (int) (mHeight - mHeight * index * mStep - mLineWidth / 2);
    }


    private int getBottom(int index) {
        // Comes back down by the same bar length, so each bar ends near mHeight minus twice the
        // half stroke: bar 3 ends at (int)(7+19.8-6) = 20, and bar 1 spans 20 to 20, a single
        // rounded dot.
        return (int) (getTop(index) + mHeight * index * mStep - mLineWidth / 2);

    }



}
