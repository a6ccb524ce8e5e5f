package com.torroria;

import static com.torroria.AppTesting.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torroria.myapplication.MainActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The screens' tests: logging in from the launcher, following the screens a tap opens. */
public final class ScreensTesting {

    private ScreensTesting() {
    }

    /**
     * With the stub server back at its data file, logs the first student of account 13800000001 of
     * "sunrise" in from the launcher: the main screen.
     */
    public static MainActivity loggedIn() throws Exception {
        StubServer.reset();
        ShadowToast.reset();
        return logIn("pass1234");
    }

    public static MainActivity logIn(String password) throws Exception {
        return start(MainActivity.class, AppTesting.logIn("sunrise", "13800000001", password));
    }

    /** The activity that from starts next, started as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(expected, awaitStarted(from));
    }

    /** The activity the application context starts next (screens that start with FLAG_ACTIVITY_NEW_TASK). */
    public static <T extends Activity> T nextFromApp(Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(expected, next[0]);
    }

    private static <T extends Activity> T start(Class<T> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Like AppTesting.waitUntil, but lets the main looper's clock run too (delayed and polled work). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
