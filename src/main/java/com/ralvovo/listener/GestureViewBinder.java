/*
 * Zooms a view with two fingers and drags it with one, all driven by a touch listener placed on
 * the group rather than on the view itself. Every event goes first to a ScaleGestureDetector,
 * which keeps a shared scale factor, and then to the one-finger drag logic, which reads that
 * factor to limit how far the view may move. setFullGroup and reset change the same view from
 * outside the gesture path, and reset also sets the shared scale back.
 */
package com.ralvovo.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user zoom a view with two fingers and drag it with one, inside its group. With
 * fullGroup the view first fills the group.
 */
public class GestureViewBinder {
    private final ViewGroup group;
    private final View view;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public static GestureViewBinder bind(Context context, ViewGroup group, View view) {
        return new GestureViewBinder(context, group, view);
    }

    private GestureViewBinder(Context context, ViewGroup group, View view) {
        this.group = group;
        this.view = view;
        // onScale multiplies the running scale by the pinch factor and clamps the result to 1..4;
        // for example, 3.5 times 1.5 gives 4, not 5.25.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                GestureViewBinder.this.view.setScaleX(scale);
                GestureViewBinder.this.view.setScaleY(scale);
                return true;
            }
        });
        // The listener sits on the group, so touches anywhere in the group move the view, even
        // where the view does not cover.
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    private boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // When one of two fingers lifts, the last point is marked invalid so the next one-finger
        // move does not jump by the distance to the finger that stayed down.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastX = Float.NaN;
        }
        if (event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging works only while zoomed in; at scale 1 the move just records the
                    // point.
                    if (scale > 1f && !Float.isNaN(lastX)) {
                        // A zoomed view moves with the finger, but its edges stay outside the group's.
                        float maxX = (view.getWidth() * scale - group.getWidth()) / 2f;
                        float maxY = (view.getHeight() * scale - group.getHeight()) / 2f;
                        // Worked example: a 400 px wide view in a 400 px group at scale 2 gives
                        // maxX = (800 - 400) / 2 = 200, so the translation stays within -200..200.
                        float tx = view.getTranslationX() + event.getRawX() - lastX;
                        float ty = view.getTranslationY() + event.getRawY() - lastY;
                        view.setTranslationX(Math.max(-Math.abs(maxX), Math.min(Math.abs(maxX), tx)));
                        view.setTranslationY(Math.max(-Math.abs(maxY), Math.min(Math.abs(maxY), ty)));
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, so children of the group never get touches while this listener
        // is set.
        return true;
    }

    public void setFullGroup(boolean fullGroup) {
        // Passing false leaves the layout params unchanged, and a view with no layout params is
        // not resized.
        if (fullGroup) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(lp);
            }
        }
    }

    /** Back to no zoom and no offset. */
    public void reset() {
        scale = 1f;
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
