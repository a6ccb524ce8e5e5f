/*
 * Wraps a single PaintPad drawing surface in a RelativeLayout and forwards tool, text, document
 * and listener calls to it, each guarded by a null check. The pad fills the layout and reports
 * drag distances back through the toMove callback. After release the pad reference is cleared, so
 * every later forwarded call does nothing and getChooseEvent returns null.
 */
package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gardavex.whiteboardsdk.listener.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.OnFaceShareControl;
import com.gardavex.whiteboardsdk.listener.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;

import java.util.ArrayList;

public class PaintPadView extends RelativeLayout {
    private PaintPad mPaint;
    /**
     * Receiver for distances reported by the pad, set through SetPaintToMove; while it is null,
     * those reports are dropped.
     */
    public toMove mtoMove;

    /**
     * Callback that receives the x and y distances the pad passes to its move interface.
     */
    public interface toMove {
        void onTouchMove(float disX, float disY);
    }

    public PaintPadView(Context context) {
        this(context, null);
    }

    public PaintPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new PaintPad(context);
        mPaint.setContext(context);
        mPaint.setSoundEffectsEnabled(false);
        mPaint.setClickable(true);
        // The listener reads mtoMove at call time, so a receiver set later with SetPaintToMove
        // still gets the distances.
        mPaint.setPaintPadMoveInterface(new PaintPad.PaintPadMoveInterface() {
            @Override
            public void onTouchMove(float disX, float disY) {
                if (mtoMove != null)
                    mtoMove.onTouchMove(disX, disY);
            }
        });
        // -1 is MATCH_PARENT for both width and height, so the pad covers the whole layout.
        this.addView(mPaint, -1, -1);
    }

    public void setSyncInterface(OnFaceShareControl onFaceShareControl) {
        if (mPaint != null)
            mPaint.setSyncInterface(onFaceShareControl);
    }

    public void setmPaintPadActionUp(OnPaintPadActionUp paintPadActionUp) {
        if (mPaint == null)
            return;
        mPaint.setmPaintPadActionUp(paintPadActionUp);
    }

    public void setmEditTextInputControl(OnEditTextInputControl mEditTextInputControl) {
        if (mPaint == null)
            return;
        mPaint.setmEditTextInputControl(mEditTextInputControl);
    }

    public void setDrawSize(int wid, int hid) {
        if (mPaint == null)
            return;
        mPaint.setDrawSize(wid, hid);
    }

    /**
     * Frees the pad's picture and drops the reference; a second call finds null and does nothing.
     * The pad view is not removed from this layout here.
     */
    public void release() {
        if (mPaint != null) {
            mPaint.releasePicture();
            mPaint = null;
        }
    }

    public void SetPaintToMove(toMove to) {
        this.mtoMove = to;
    }


    public void updatePaintData(ArrayList<TL_PadAction> filesDataMap) {
        if (mPaint == null)
            return;
        mPaint.updatePaintData(filesDataMap);
    }

    public void updateShareDoc(ShareDoc mShareDoc) {
        if (mPaint == null)
            return;
        mPaint.updateShareDoc(mShareDoc);
    }

    /**
     * Moving is enabled only when zoomed in. A zoom of 1.5 turns it on, while 1.0 or anything
     * smaller turns it off.
     */
    public void setMove(float zoom) {
        if (mPaint == null)
            return;
        if (zoom > 1) {
            mPaint.setMove(true);
        } else {
            mPaint.setMove(false);
        }
    }

    public void clearPaint() {
        if (mPaint != null)
            mPaint.clearPaint();
    }

    public void onChangeActionPen(LaserPenBean bean) {
        if (mPaint != null)
            mPaint.onChangeActionPen(bean);
    }

    public void setToolsType(ToolsType type) {
        if (mPaint != null) {
            mPaint.setToolsType(type);
        }
    }

    public void setToolsSize(int penSize) {
        if (mPaint != null) {
            mPaint.setToolsSize(penSize);
        }
    }

    public void setToolsColor(int pencolor) {
        if (mPaint != null) {
            mPaint.setToolsColor(pencolor);
        }
    }

    public void setWhiteBoardView(WhiteBoardView parentView) {
        if (mPaint != null) {
            mPaint.setWhiteBoardView(parentView);
        }
    }

    /**
     * Returns whatever the pad reports as its chosen event, or null once released.
     */
    public Object getChooseEvent() {
        return mPaint != null ? mPaint.getchooseEvent() : null;
    }

    public void setVirtualWbId(String id) {
        if (mPaint != null) {
            mPaint.setVirtualWbId(id);
        }
    }

    public void setOnTextEventListener(OnTextEventListener textEventListener) {
        if (mPaint != null) {
            mPaint.setOnTextEventListener(textEventListener);
        }
    }

    public void setCompleteText(String s) {
        if (mPaint != null) {
            mPaint.setCompleteText(s);
        }
    }

    public void setInputText(String s) {
        if (mPaint != null) {
            mPaint.setInputText(s);
        }
    }
}
