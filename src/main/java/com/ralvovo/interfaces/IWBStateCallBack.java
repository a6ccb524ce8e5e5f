package com.ralvovo.interfaces;

import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * What the whiteboard windows tell the classroom screen.
 */
public interface IWBStateCallBack {
    /** A window was maximised. */
    void onWindowlarge();

    /** The room's document list changed. */
    void onRoomDocChange();

    void onWhiteBoardFullScreen(String instanceId, boolean isFullScreen);

    /** The room has a warm-up video. */
    void setWarmVideo(ShareDoc doc);

    /** The room's default document was opened. */
    void onDefaultDoc(ShareDoc doc);
}
