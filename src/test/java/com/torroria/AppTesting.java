package com.torroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: starting the launcher as a user would, typing, tapping, and waiting
 * for the replies of the stub server (they arrive on the main looper).
 */
public final class AppTesting {

    private AppTesting() {
    }

    /** The activity that the manifest names as the launcher, started as a user's tap would. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals("launcher activities", 1, found.size());
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(clazz,
                new Intent(launcher).setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
    }

    /** Logs in on the launcher's login screen: the intent of the screen it opens. */
    public static Intent logIn(String domain, String phone, String password) throws ClassNotFoundException {
        Activity login = launch();
        type(login, R.id.et_code, domain);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        ((CheckBox) login.findViewById(R.id.ck_xieyi)).setChecked(true);
        tap(login, R.id.bt_login_submit);
        return awaitStarted(login);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds (server replies come in on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next toast's text, waiting for it to come. */
    public static String awaitToast() {
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The next activity that activity starts, waiting for it. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
