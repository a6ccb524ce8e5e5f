/*
 * Drags a popup window with the finger. On touch down it records the raw touch point and the
 * touched view's screen position, and on each move it shifts the popup by how far the finger has
 * travelled since then. When setView has given a bounding view, the new position is clamped so the
 * touched view stays inside that view's rectangle on screen.
 */
package com.daldatia.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 拖动弹窗：手指移动多少，弹窗就移动多少，不超出 setView 给出的区域
 */
public class MovePopupwindowTouchListener implements View.OnTouchListener {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mView;
    private float mDownX, mDownY;
    private int mStartX, mStartY;

    public MovePopupwindowTouchListener(PopupWindow popupWindow, Context context) {
        this.mPopupWindow = popupWindow;
        this.mContext = context;
    }

    /**
     * The area the popup may be dragged in; without it the popup moves freely.
     */
    public void setView(View view) {
        this.mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mStartX = location[0];
                mStartY = location[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: the view sits at (100, 200) and the finger went down at (300, 400);
                // with the finger now at (350, 380) the popup goes to (150, 180).
                int x = mStartX + (int) (event.getRawX() - mDownX);
                int y = mStartY + (int) (event.getRawY() - mDownY);
                if (mView != null) {
                    int[] area = new int[2];
                    mView.getLocationOnScreen(area);
                    x = Math.max(area[0], Math.min(x, area[0] + mView.getWidth() - v.getWidth()));
                    y = Math.max(area[1], Math.min(y, area[1] + mView.getHeight() - v.getHeight()));
                }
                // A width and height of -1 keep the popup's current size.
                mPopupWindow.update(x, y, -1, -1);
                return true;
            default:
                return false;
        }
    }
}
