/*
 * Sizes and places split-screen video tiles over the whiteboard frame by giving each tile's
 * RelativeLayout params an explicit size and margins.
 */
package com.daldatia.utils;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;

/**
 * Lays split-screen video tiles over the whiteboard area (1vN, free layout).
 */
public class VideoTtemLayoutUtils {

    /**
     * One tile fills the whiteboard's area; two share it side by side.
     */
    public static void screenLessThree(ArrayList<CHVideoView> videos, FrameLayout whiteboard) {
        int count = videos.size();
        if (count == 0 || count > 2) {
            return;
        }
        // Example: a 1000 x 600 board with two tiles gives each tile 500 x 600, with left margins
        // at the board's left and the board's left plus 500.
        int width = whiteboard.getWidth() / count;
        int height = whiteboard.getHeight();
        for (int i = 0; i < count; i++) {
            CHVideoView videoView = videos.get(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // The alignment rules are removed so that the margins alone decide where the tile
            // sits.
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.width = width;
            params.height = height;
            params.leftMargin = whiteboard.getLeft() + i * width;
            params.topMargin = whiteboard.getTop();
            videoView.setLayoutParams(params);
            videoView.setScaleX(1);
            videoView.setScaleY(1);
        }
    }
}
