/*
 * Frame container for the whiteboard that also holds board-wide settings: drawing and courseware
 * permissions, pen control, canvas ratio, background colors and drawable, media publishing flags
 * and a loading flag. The setters only store values and nothing here redraws or reads them, so any
 * effect depends on code that queries the getters.
 */
package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Defaults: drawing and both media flags on; courseware handling, pen control, name display and
 * loading off; colors 0; no drawable; and a canvas ratio of about 16:9.
 */
public class WhiteBoardView extends FrameLayout {

    // 可否画画
    private boolean canDraw = true;
    // 可否处理课件信息
    private boolean canHandleCourseware = false;
    // 可否白板笔控
    private boolean isBrushcontrol = false;
    // 是否展示上麦人的姓名
    private boolean showWrite = false;
    // 画布比例
    private double mCanvasRatio = 1.777777777;
    // 白板窗口背景色
    private int whiteWindowsBgColor = 0;
    // 白板背景色
    private int whiteBoardColor = 0;

    // 背景样式
    private Drawable mWhiteBoardDrawable = null;

    // 视频是否允许发布
    private boolean isAllowPptPubVideo = true;

    // 音频是否允许发布
    private boolean isAllowPptPubAideo = true;

    // 课件是否正在加载
    private boolean isProLoad = false;

    public WhiteBoardView(Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches this one, so each instance starts non-focusable.
        setFocusable(false);
    }

    public WhiteBoardView(Context context) {
        this(context, null);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 设置是否可以画画
    public void setCandraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    // 设置是否可以白板笔控
    public void setBrushcontrol(boolean isBrushcontrol) {
        this.isBrushcontrol = isBrushcontrol;
    }

    // 设置白板窗口背景色
    public void setWhiteWindowsBgColor(int whiteWindowsBg) {
        this.whiteWindowsBgColor = whiteWindowsBg;
    }

    // 设置白板背景色
    public void setWhiteBoardColor(int whiteBoardColor) {
        this.whiteBoardColor = whiteBoardColor;
    }

    // 设置白板背景样式
    public void setWhiteBoardDrawable(Drawable drawable) {
        this.mWhiteBoardDrawable = drawable;
    }

    // 设置画布比例
    public void setCanvasRatio(double canvasRatio) {
        // No range check is made, so zero or negative ratios are stored unchanged.
        this.mCanvasRatio = canvasRatio;
    }

    // 始终关闭上麦人姓名展示，忽略参数
    public void setShowWriteUpTheName(boolean isShowWriteUpTheName) {
        this.showWrite = false;
    }

    // 设置是否允许视频发布
    public void setAllowPptPubVideo(boolean isAllowPptPubVideo) {
        this.isAllowPptPubVideo = isAllowPptPubVideo;
    }

    // 设置是否允许音频发布
    public void setAllowPptPubAideo(boolean isAllowPptPubAideo) {
        this.isAllowPptPubAideo = isAllowPptPubAideo;
    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public boolean isCanHandleCourseware() {
        return canHandleCourseware;
    }

    public void setCanHandleCourseware(boolean canHandleCourseware) {
        this.canHandleCourseware = canHandleCourseware;
    }

    public boolean isBrushcontrol() {
        return isBrushcontrol;
    }

    /**
     * Always false, since the only setter writes false.
     */
    public boolean isShowWrite() {
        return showWrite;
    }

    public double getCanvasRatio() {
        return mCanvasRatio;
    }

    public int getWhiteWindowsBgColor() {
        return whiteWindowsBgColor;
    }

    public int getWhiteBoardColor() {
        return whiteBoardColor;
    }

    public Drawable getWhiteBoardDrawable() {
        return mWhiteBoardDrawable;
    }

    public boolean isAllowPptPubVideo() {
        return isAllowPptPubVideo;
    }

    public boolean isAllowPptPubAideo() {
        return isAllowPptPubAideo;
    }

    public boolean isProLoad() {
        return isProLoad;
    }

    /**
     * Nothing in this class clears the flag on its own, so whoever sets it true must also set it
     * back to false.
     */
    public void setProLoad(boolean proLoad) {
        isProLoad = proLoad;
    }
}
