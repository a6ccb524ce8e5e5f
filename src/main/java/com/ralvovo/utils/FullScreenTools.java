package com.ralvovo.utils;

import android.content.Context;

/**
 * Sizes of the system bars.
 */
public class FullScreenTools {
    /** Height of the status bar in pixels, 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
