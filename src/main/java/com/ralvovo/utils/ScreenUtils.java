package com.ralvovo.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes of the current classroom activity: screen, navigation bar, notch, dp to px.
 */
public class ScreenUtils {
    private static ScreenUtils instance;
    private Activity activity;
    private int notchSize;

    public static synchronized ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private Resources resources() {
        return activity != null ? activity.getResources() : Resources.getSystem();
    }

    /** {width, height} of the screen in pixels. */
    public int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = Resources.getSystem().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public int dp2px(float dp) {
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    /** Remembers the height of the screen's notch (measured by the activity). */
    public void setHeightOfLiuHaiping(int notchSize) {
        this.notchSize = notchSize;
    }

    public int getNotchSize() {
        return notchSize;
    }

    public int getNavigationBarHeight() {
        Resources res = resources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

}
