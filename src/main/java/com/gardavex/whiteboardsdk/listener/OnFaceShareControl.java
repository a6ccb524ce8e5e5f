package com.gardavex.whiteboardsdk.listener;

/**
 * Receives what the paint pad produced: 1 a finished stroke (a TL_PadAction), 2 moved shapes (a
 * JSONObject of positions).
 */
public interface OnFaceShareControl {
    void SendActions(int nActs, Object padaction);
}
