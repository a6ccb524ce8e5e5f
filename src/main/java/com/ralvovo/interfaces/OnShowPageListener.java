package com.ralvovo.interfaces;

/**
 * A screen that shows a whiteboard window in full screen.
 */
public interface OnShowPageListener {
    /** Leave full screen; isShowPage tells a page change, fileId names the window's document. */
    void exitFullScreen(boolean isShowPage, String fileId);
}
