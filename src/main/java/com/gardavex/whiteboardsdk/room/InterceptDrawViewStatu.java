/*
 * Sits between the drawing view and an OnDrawViewListener and forwards each tool-state callback
 * only when its value changes. Each callback owns a pair of fields: an isFlage flag marking that a
 * value was seen, and a boolean holding the last value. The first call always passes through, and
 * later calls pass only when the value differs.
 */
package com.gardavex.whiteboardsdk.room;

import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;

public class InterceptDrawViewStatu implements OnDrawViewListener {

    private OnDrawViewListener mDrawViewListener;

    boolean isFlage = false;
    boolean isFlage2 = false;
    boolean isFlage3 = false;
    boolean isFlage4 = false;
    boolean isFlage5 = false;
    boolean isFlage6 = false;

    boolean erase = false;
    boolean undo = false;
    boolean redo = false;
    boolean clear = false;
    boolean clearSelect = false;
    boolean selected = false;


    @Override
    public void onEraserState(boolean isAuto) {
        // E.g. onEraserState(true), then (true), then (false) forwards true, suppresses the
        // repeat, then forwards false. State is updated even with no listener set, so values seen
        // before setDrawViewListener are not re-sent.
        if (!isFlage || erase != isAuto) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onEraserState(isAuto);
            }
            isFlage = true;
            erase = isAuto;
        }
    }

    @Override
    public void onUndoState(boolean isAuto) {
        if (!isFlage2 || undo != isAuto) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onUndoState(isAuto);
            }
            isFlage2 = true;
            undo = isAuto;
        }
    }

    @Override
    public void onRedoState(boolean isAuto) {
        if (!isFlage3 || redo != isAuto) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onRedoState(isAuto);
            }
            isFlage3 = true;
            redo = isAuto;
        }
    }

    @Override
    public void onClearState(boolean isAuto) {
        if (!isFlage4 || clear != isAuto) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onClearState(isAuto);
            }
            isFlage4 = true;
            clear = isAuto;
        }
    }

    @Override
    public void onSelectState(boolean isSelect) {
        // Selection uses isFlage6 and clear-selection uses isFlage5, so the flag numbers do not
        // follow method order.
        if (!isFlage6 || selected != isSelect) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onSelectState(isSelect);
            }
            isFlage6 = true;
            selected = isSelect;
        }
    }

    @Override
    public void onDelSelectState(boolean isAuto) {
        if (!isFlage5 || clearSelect != isAuto) {
            if (mDrawViewListener != null) {
                mDrawViewListener.onDelSelectState(isAuto);
            }
            isFlage5 = true;
            clearSelect = isAuto;
        }
    }

    public void setDrawViewListener(OnDrawViewListener drawViewListener) {
        this.mDrawViewListener = drawViewListener;
    }
}
