package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;
import com.ralvovo.bean.RoomInfo;
import com.quabetra.manage.ClassSizeInfo;

/**
 * Places and scales a video tile that was dragged onto the whiteboard (1vN). The position comes
 * as fractions of the free board area, the size as a multiple of one sixth of the board height:
 * the inverse of SendingSignalling.sendStudentMove.
 */
public class LayoutZoomOrIn {

    /**
     * @param left        fraction of the free width, from the board's left edge
     * @param top         fraction of the free height below the students strip
     * @param stripHeight height of the students strip above the board
     * @param scale       tile height / (board height / 6)
     */
    public static void layoutMouldVideo(CHVideoView videoView, float left, float top, int stripHeight, double scale) {
        ClassSizeInfo size = ClassSizeInfo.getInstance();
        int boardWidth = size.getWhiteboardWidth();
        int boardHeight = size.getWhiteboardHeight();
        int height = (int) (scale * boardHeight / 6);
        int wid = RoomInfo.getInstance().getWid_ratio();
        int hid = RoomInfo.getInstance().getHid_ratio();
        int width = hid == 0 ? height : height * wid / hid;
        int whiteSpace = (size.getContentWidth() - boardWidth) / 2;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = width;
        params.height = height;
        params.leftMargin = (int) (left * (boardWidth - width)) + whiteSpace;
        params.topMargin = (int) (top * (boardHeight - height)) + stripHeight;
        videoView.setLayoutParams(params);
        videoView.setScaleX(1);
        videoView.setScaleY(1);
    }

    /**
     * Moves the tile so its top-left corner is at (left, top) in its parent.
     */
    public static void layoutVideo(CHVideoView videoView, int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = left;
        params.topMargin = top;
        videoView.setLayoutParams(params);
    }

    /**
     * Scales the tile around its centre while it is pinched; its height stays between one sixth
     * of the board height and the whole board height.
     */
    public static void zoomVideoViewWithScale(CHVideoView videoView, float scale) {
        int height = videoView.getHeight();
        int boardHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();
        if (height > 0 && boardHeight > 0) {
            float min = (boardHeight / 6f) / height;
            float max = (float) boardHeight / height;
            scale = Math.max(min, Math.min(max, scale));
        }
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }
}
