package com.quabetra.theme;

import android.graphics.drawable.Drawable;

/**
 * Told when CHThemeManager has finished with the room's skin (loaded, or back to the default).
 */
public interface CHThemeListener {

    void onLoadSkinFinish();

    /**
     * The room's custom fills: the mobile room fill, the background and the whiteboard, each as a
     * type (0 a colour value, otherwise an image url) and its value.
     */
    interface CHSkinCustomOptionListener {
        void onSkinCustomOption(int mobileroomfilltype, String mobileroomfillvalue,
                                int backgroundtype, String backgroundvalue,
                                int whiteboardtype, String whiteboardvalue, String whiteboardsecondvalue);
    }

    /**
     * The image that CHThemeUtils.loadImg downloaded, or null for an empty url.
     */
    interface CHSkinLoadImageListener {
        void onSkinLoadImage(Drawable drawable);
    }
}
