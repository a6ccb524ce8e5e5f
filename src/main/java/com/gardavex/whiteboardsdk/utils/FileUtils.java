package com.gardavex.whiteboardsdk.utils;

import java.io.File;

/**
 * File checks of the whiteboard SDK.
 */
public class FileUtils {
    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /** Deletes the file at path; false when there is none or it cannot be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
