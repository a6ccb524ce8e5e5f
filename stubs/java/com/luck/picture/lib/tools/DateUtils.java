// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library.
package com.luck.picture.lib.tools;

import java.util.Locale;

public final class DateUtils {
    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDurationTime(long duration) {
        long seconds = duration / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }
}
