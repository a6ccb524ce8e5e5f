package com.gardavex.whiteboardsdk.listener;

/**
 * Which drawing controls are usable on the current page.
 */
public interface OnDrawViewListener {
    void onEraserState(boolean isAuto);

    void onUndoState(boolean isAuto);

    void onRedoState(boolean isAuto);

    void onClearState(boolean isAuto);

    void onSelectState(boolean isSelect);

    void onDelSelectState(boolean isAuto);
}
