package com.gardavex.whiteboardsdk.utils;

import android.graphics.Color;

/**
 * Colour strings of the whiteboard messages.
 */
public class ColorUtils {
    /** "#AARRGGBB" */
    public static String toHexArgb(int a, int r, int g, int b) {
        return String.format("#%02X%02X%02X%02X", a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
    }

    /** "#RRGGBB" (the alpha is dropped) */
    public static String toRGB(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /** {red, green, blue} */
    public static Integer[] RGB(int color) {
        return new Integer[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
