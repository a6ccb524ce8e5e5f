/*
 * Computes and holds the pixel sizes of a classroom layout in one shared instance. initRoom fits a
 * 16:9 content area into the given screen, then splits it into a whiteboard and video sizes:
 * either a one-to-one layout with a 4:3 board, or a smaller video size with a 2:1 board. Last, it
 * sizes an enlarged whiteboard. Other code reads the results through getters; each setter
 * overwrites one value without recomputing the others, and the getters return zero until initRoom
 * has run.
 */
package com.quabetra.manage;

import android.content.Context;

import com.quabetra.R;

public class ClassSizeInfo {
    private int screenWidth;
    private int notchWidth;
    private int screenWidthWithoutNotch;
    private int contentWidth;
    private int whiteboardWidth;
    private int mVideoLeftOffset;
    private int cacheWhiteboardWidth;
    private int videoWidth;
    private int bigwhiteboardWidth;
    private int bigwhiteboardHeight;
    private int screenHeight;
    private int contentHeight;
    private int actionbarHeight;
    private int whiteboardHeight;
    private int cacheWhiteboardHeight;
    private int videoHeight;
    private int offset;
    private double whiteRatio;

    /**
     * Created on the first getInstance call. Every call takes the class lock, so creation happens
     * only once even with concurrent callers.
     */
    private static ClassSizeInfo mInstance = null;

    public static ClassSizeInfo getInstance() {
        synchronized (ClassSizeInfo.class) {
            if (null == mInstance) {
                mInstance = new ClassSizeInfo();
            }
            return mInstance;
        }
    }

    /**
     * wid_ratio and high_ratio are the video's width and height proportions, for example 16 and 9;
     * each can be used as a divisor, so neither may be zero. actionbarHeight and mVideoLeftOffset
     * come from dimension resources, so they vary with screen density.
     */
    public void initRoom(Context context, boolean is1v1, int wid, int hid, int wid_ratio, int high_ratio, int notchWidth) {
        actionbarHeight = (int) (context.getResources().getDimension(R.dimen.dp_15));
        mVideoLeftOffset= (int) (context.getResources().getDimension(R.dimen.dp_3));
        screenWidth = wid;
        screenHeight = hid;
        this.notchWidth = notchWidth;
        screenWidthWithoutNotch = wid - notchWidth;

        double screenRatio = (double) wid / hid;
        double contentRatio = (double) 16 / 9;
        // Picks the largest 16:9 box that fits. A 2000x1000 screen is wider than 16:9, so the
        // height stays 1000 and the width becomes 1777; a 1600x1000 screen keeps width 1600 and
        // gets height 900.
        if (screenRatio > contentRatio) {
            contentHeight = hid;
            contentWidth = (int) (contentHeight * contentRatio);
        } else {
            contentWidth = wid;
            contentHeight = (int) (contentWidth / contentRatio);
        }

        double mPortraitRatio;
        double mLandscapeRatio;
        if (is1v1) {
            whiteRatio = (double) 4 / 3; // 未渲染的白板画布宽高比（宽/高）
            // Example with content 1600x900, offset 10, action bar 40 and 16:9 video: whiteboard
            // 1590*2/3 = 1060 by 795, video 530 by 298. Neither clamp below applies, since 795 <
            // 860 and 596 < 900.
            whiteboardWidth = (contentWidth - mVideoLeftOffset) * 2 / 3;
            whiteboardHeight = whiteboardWidth * 3 / 4;
            videoWidth = (contentWidth - mVideoLeftOffset) / 3;
            videoHeight = videoWidth * high_ratio / wid_ratio;
            // Shrinks the whiteboard to the height left below the action bar, keeps it at 4:3, and
            // makes the video half its width.
            if (whiteboardHeight > contentHeight - actionbarHeight) {
                whiteboardHeight = contentHeight - actionbarHeight;
                whiteboardWidth = whiteboardHeight * 4 / 3;
                videoWidth = whiteboardWidth / 2;
                videoHeight = videoWidth * high_ratio / wid_ratio;
            }
            // This clamp runs after the first one. If two stacked videos would be taller than the
            // content area, each video gets half the height and the whiteboard becomes twice the
            // video width at 4:3.
            if (videoHeight * 2 > contentHeight) { //流画面占最上最下
                videoHeight = contentHeight / 2;
                videoWidth = videoHeight * wid_ratio / high_ratio;
                whiteboardWidth = videoWidth * 2;
                whiteboardHeight = whiteboardWidth * 3 / 4;
            }
            mPortraitRatio = (double) 4 / 3;
            mLandscapeRatio = (double) contentWidth / contentHeight;
        } else {
            whiteRatio = 2; // 未渲染的白板画布宽高比
            // Example with content 1600x900, 16:9 video and action bar 40: video (1600-64)/7 = 219
            // by 123, whiteboard height 900-40-123-16 = 721, width 1442. An offset of
            // (1600-1442)/2 = 79 centres it. offset is set only in this branch, so after a
            // one-to-one call it keeps its earlier value.
            videoWidth = (contentWidth - 64) / 7;
            videoHeight = videoWidth * high_ratio / wid_ratio;
            whiteboardHeight = contentHeight - actionbarHeight - videoHeight - 16;
            whiteboardWidth = whiteboardHeight * 2;
            offset = (contentWidth - whiteboardWidth) / 2;
            mPortraitRatio = whiteRatio; //白板铺满，即为未渲染的比例
            mLandscapeRatio = (double) contentWidth / contentHeight;
        }
        // Fits the enlarged whiteboard into the content box at mPortraitRatio. At 1600x900 (1.78),
        // a 4:3 board takes the full height as 1200x900, while a 2:1 board takes the full width as
        // 1600x800.
        if (mPortraitRatio > mLandscapeRatio) {
            bigwhiteboardWidth = contentWidth;
            bigwhiteboardHeight = (int) (bigwhiteboardWidth * 1.0 / mPortraitRatio);
        } else {
            bigwhiteboardHeight = contentHeight;
            bigwhiteboardWidth = (int) (bigwhiteboardHeight * 1.0 * mPortraitRatio);
        }
        // Copies of the computed whiteboard size. The whiteboard setters do not change them, so
        // they keep the values from initRoom.
        cacheWhiteboardWidth = whiteboardWidth;
        cacheWhiteboardHeight = whiteboardHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getNotchWidth() {
        return notchWidth;
    }

    public void setNotchWidth(int notchWidth) {
        this.notchWidth = notchWidth;
    }

    public int getScreenWidthWithoutNotch() {
        return screenWidthWithoutNotch;
    }

    public void setScreenWidthWithoutNotch(int screenWidthWithoutNotch) {
        this.screenWidthWithoutNotch = screenWidthWithoutNotch;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public int getWhiteboardWidth() {
        return whiteboardWidth;
    }

    public void setWhiteboardWidth(int whiteboardWidth) {
        this.whiteboardWidth = whiteboardWidth;
    }

    public int getVideoLeftOffset() {
        return mVideoLeftOffset;
    }

    public void setVideoLeftOffset(int mVideoLeftOffset) {
        this.mVideoLeftOffset = mVideoLeftOffset;
    }

    public int getCacheWhiteboardWidth() {
        return cacheWhiteboardWidth;
    }

    public void setCacheWhiteboardWidth(int cacheWhiteboardWidth) {
        this.cacheWhiteboardWidth = cacheWhiteboardWidth;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getActionbarHeight() {
        return actionbarHeight;
    }

    public void setActionbarHeight(int actionbarHeight) {
        this.actionbarHeight = actionbarHeight;
    }

    public int getWhiteboardHeight() {
        return whiteboardHeight;
    }

    public void setWhiteboardHeight(int whiteboardHeight) {
        this.whiteboardHeight = whiteboardHeight;
    }

    public int getCacheWhiteboardHeight() {
        return cacheWhiteboardHeight;
    }

    public void setCacheWhiteboardHeight(int cacheWhiteboardHeight) {
        this.cacheWhiteboardHeight = cacheWhiteboardHeight;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getBigwhiteboardWidth() {
        return bigwhiteboardWidth;
    }

    public void setBigwhiteboardWidth(int bigwhiteboardWidth) {
        this.bigwhiteboardWidth = bigwhiteboardWidth;
    }

    public int getBigwhiteboardHeight() {
        return bigwhiteboardHeight;
    }

    public void setBigwhiteboardHeight(int bigwhiteboardHeight) {
        this.bigwhiteboardHeight = bigwhiteboardHeight;
    }

    /**
     * Has no setter; only initRoom changes it.
     */
    public double getWhiteRatio() {
        return whiteRatio;
    }
}
