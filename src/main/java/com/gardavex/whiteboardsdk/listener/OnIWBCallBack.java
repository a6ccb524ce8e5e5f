package com.gardavex.whiteboardsdk.listener;

/**
 * Calls from the web document page.
 */
public interface OnIWBCallBack {
    void onPageFinished();

    void onDocumentInfo(String documentinfo);

    void documentPreloadingEnd();
}
