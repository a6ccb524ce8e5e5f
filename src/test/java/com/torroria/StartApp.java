/*
 * Runs either as a JUnit test or from main through JUnitCore, which exits with 0 on success and 1
 * otherwise. The stub server is started first. The launcher activity is then resolved from the
 * package manager, built through Robolectric's setup lifecycle, and the main looper is drained.
 * After that it walks the decor view to print what is visible, lays the root out at 1080 by 1920,
 * draws it into a bitmap under native graphics mode and writes the bitmap as a PNG.
 */
package com.torroria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command: launches the app's launcher activity under Robolectric, prints the texts that
 * its screen shows and writes a screenshot PNG (target/start-screen.png, or -Dscreenshot=FILE). The
 * stand-in server (stubs/server) is started first, as the app's requests go to it.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Runs the test class in-process, so the process exit status reflects whether start
        // passed.
        System.exit(new JUnitCore().run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before the activity is built, because the activity's requests during setup go to
        // this server.
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Unlike AppTesting.launch, this does not insist on exactly one launcher; it takes the
        // first match.
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
        // The intent names only the class, without the launcher action and category that were used
        // for the lookup.
        Activity activity = Robolectric.buildActivity(clazz, new Intent().setClassName(
                RuntimeEnvironment.getApplication(), name)).setup().get();
        // Runs work the activity posted during setup so the printed texts and the screenshot show
        // its settled state.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name + " (" + activity.getTitle() + ")");
        System.out.println("The screen shows:");
        printTexts(root);

        // EXACTLY specs force the full 1080 by 1920 size whatever the view measured before; layout
        // and the bitmap use the same size, so the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property overrides the default path; a relative path resolves
        // against the working directory, and missing parent folders are created.
        File png = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree. The
     * branch order matters because EditText, CheckBox and Button are all TextViews and CheckBox is
     * also a Button, so the more specific checks have to come first.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            String text = edit.getText().toString();
            // An empty field prints its hint instead, so a fresh login form still shows what each
            // field asks for.
            System.out.println("  [field] " + (text.isEmpty() ? edit.getHint() : text));
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            System.out.println("  [" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // TextViews without text are left out of the listing.
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
