package com.gardavex.whiteboardsdk.listener;

import android.graphics.PointF;

/**
 * The paint pad finished a touch.
 */
public interface OnPaintPadActionUp {
    void drawActionUp(PointF pointF, String actiontype);

    void drawSelectBrush(boolean b);
}
