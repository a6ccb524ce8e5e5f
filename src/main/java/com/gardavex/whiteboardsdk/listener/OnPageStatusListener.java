package com.gardavex.whiteboardsdk.listener;

/**
 * Paging and zoom state of a document window, for its page bar.
 */
public interface OnPageStatusListener {
    void onScale(float scale);

    void onLeftEnabled(boolean enable);

    void onRightEnabled(boolean enable);

    void onPageNumber(int primaryIndex, int secondaryIndex);

    void onVisibilityZoom(boolean visibility);
}
