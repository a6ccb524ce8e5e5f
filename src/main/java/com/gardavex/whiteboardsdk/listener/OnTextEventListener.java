package com.gardavex.whiteboardsdk.listener;

/**
 * The text tool wants text typed in.
 */
public interface OnTextEventListener {
    void onInputText();
}
