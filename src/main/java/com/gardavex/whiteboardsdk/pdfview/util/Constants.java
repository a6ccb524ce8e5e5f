/*
 * Holds tunable settings for PDF page rendering: a debug flag, thumbnail scale, rendered tile
 * size, preload offset, cache capacities and the pinch-zoom bounds. All fields are public static
 * and not final, so callers can change them at runtime.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

public class Constants {

    public static boolean DEBUG_MODE = false;

    /**
     * Resolution used to render bitmap
     */
    public static float THUMBNAIL_RATIO = 0.3f;

    /**
     * Rendered parts size
     */
    public static float PART_SIZE = 256;

    public static int PRELOAD_OFFSET = 20;
    public static class Cache {
        public static int CACHE_SIZE = 120;
        public static int THUMBNAILS_CACHE_SIZE = 8;
    }

    public static class Pinch {
        public static float MAXIMUM_ZOOM = 10f;
        public static float MINIMUM_ZOOM = 1f;
    }
}
