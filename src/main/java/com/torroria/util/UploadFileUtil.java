package com.torroria.util;

/** The upload of videos and audio: the same multipart upload as UploadUtil. */
public class UploadFileUtil extends UploadUtil {
    private static final UploadFileUtil INSTANCE = new UploadFileUtil();

    public static UploadFileUtil getInstance() {
        return INSTANCE;
    }
}
