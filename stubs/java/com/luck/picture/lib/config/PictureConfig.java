// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library: constants the app reads.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
    public static final String EXTRA_PREVIEW_DELETE_POSITION = "position";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
}
