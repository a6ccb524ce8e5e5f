/*
 * Static helpers the whiteboard tests share. idle drains the main looper several times over, and
 * pad searches a view tree for the first PaintPad. shown reads the pad's private page list by
 * reflection and filters it. stroke makes a one-finger gesture and then idles, so the pad's
 * reaction is processed before the test checks it.
 */
package com.gardavex.whiteboardsdk;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.widget.PaintPad;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the whiteboard tests share: running the main looper, finding the pad, touching it. */
public final class BoardTestSupport {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BoardTestSupport() {
    }

    public static void idle() {
        // Runs the main looper's pending tasks five passes over; the clock is not advanced, so
        // delayed tasks that are not yet due do not run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first, children in index order, first match wins, visibility ignored; null if the tree
     * has no PaintPad.
     */
    public static PaintPad pad(View root) {
        if (root instanceof PaintPad) {
            return (PaintPad) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                PaintPad p = pad(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The shapes the pad draws now (its page data without clear and move records). */
    @SuppressWarnings("unchecked")
    public static List<TL_PadAction> shown(PaintPad pad) {
        try {
            // The field name is looked up by string, so renaming it in PaintPad makes this helper
            // fail with an AssertionError.
            Field f = PaintPad.class.getDeclaredField("mFilesData");
            f.setAccessible(true);
            List<TL_PadAction> shapes = new ArrayList<>();
            for (TL_PadAction a : (List<TL_PadAction>) f.get(pad)) {
                // For example [clearAll, line, move_event, rect] gives [line, rect]; an action
                // whose eventType is null is kept.
                if (!"clearAll".equals(a.eventType) && !"move_event".equals(a.eventType)) {
                    shapes.add(a);
                }
            }
            return shapes;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger stroke through the points (pad coordinates). */
    public static void stroke(View pad, float[]... points) {
        // All events share the down time t, with each later event 16 ms after the one before;
        // three points give DOWN at t, MOVE at t+16 and t+32, and UP at t+48. At least one point
        // is needed, and a single point gives just DOWN and UP.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 16, MotionEvent.ACTION_UP, last[0], last[1], 0));
        idle();
    }
}
