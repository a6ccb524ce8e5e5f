/*
 * Static helpers for Robolectric tests. They drain the paused main looper so posted work runs, and
 * poll a condition against a wall-clock deadline. They also click and touch views, take the
 * activities started through the application and launch them, and search view trees. Every helper
 * that acts on the UI ends with idle(), so callers assert only after the main-thread work it
 * queued has run. nextStarted builds on waitUntil.
 */
package com.daldatia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the classroom's tests share: following the screens that the code starts, waiting for
 * the stub servers' replies (they arrive on the main looper).
 */
final class ClassroomTesting {

    /**
     * Not instantiable; the class is used only through its static members.
     */
    private ClassroomTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks queued on the main looper that are due, in the calling thread.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round idles first so replies posted to the main looper are handled, then checks the
     * condition, and only then the deadline. A condition that turns true just at the deadline
     * still passes. fail throws AssertionError, which ends the loop.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        // Fixed 15-second wall-clock budget, taken once at entry.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms sleep gives other threads time to post their replies between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Fails at once if the id has no view in this activity; idle lets the click handler's posted
     * work finish.
     */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The next screen the code started (from any activity), waiting for it. */
    static Intent nextStarted() {
        // One-slot array so the lambda can hand its result out.
        final Intent[] found = new Intent[1];
        waitUntil("a screen to start", () -> {
            Intent next;
            // Drains the started-intent queue. Intents with no component are consumed and skipped,
            // so a later call will not see them either.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the screen that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            // Needs an explicit component; an intent without one throws NullPointerException here.
            Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and makes it visible, as a
            // launch would.
            ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A touch event on view at the pointers' points (x, y pairs). */
    static void touch(View view, int action, float... points) {
        // Pairs of floats make pointers; an odd trailing value is dropped, e.g. 5 values give 2
        // pointers.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, so index i in a POINTER_DOWN/UP action matches pair
            // i.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Down and event time are both now; meta and button state 0, precision 1 by 1, device,
        // edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event came from MotionEvent's pool, so it goes back once dispatched.
        event.recycle();
        idle();
    }

    /** The first view under root (itself included, depth first) of type that matches, or null. */
    static <T extends View> T find(View root, Class<T> type, Predicate<? super T> match) {
        // The root is tested before its children, giving pre-order depth-first search.
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the first view of the type, whatever its state.
     */
    static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }
}
