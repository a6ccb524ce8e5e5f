/*
 * Helpers for skin files: a skins directory under external app storage or, failing that, internal
 * storage; parsing of names like skin_1.2.apk; dotted version comparison; and image downloads into
 * the same directory. The directory methods take their context from SkinCompatManager, so that
 * manager must be initialized first.
 */
package com.quabetra.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.quabetra.http.DownLoadFileCallBack;
import com.quabetra.http.HttpHelp;

import java.io.File;

import skin.support.SkinCompatManager;

public class CHThemeUtils {

    private static String getFileDir(Context context) {
        // The external app directory is used only when media is mounted and the directory exists
        // or can be created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 外部存储可用
            File dir = context.getExternalFilesDir(null);
            if (null != dir && (dir.exists() || dir.mkdirs())) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getSkinDir() {
        Context context = SkinCompatManager.getInstance().getContext();
        File dir = new File(getFileDir(context), "skins");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getSkinFile(String fileName) {
        return new File(getSkinDir(), fileName);
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Takes the text after the last slash; with no slash, lastIndexOf gives -1, so the whole
        // string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getVersionFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Strips the extension, then keeps the text after the last underscore: skin_1.2.apk
        // becomes skin_1.2, then 1.2.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName.substring(fileName.lastIndexOf("_") + 1);
    }

    public static String getNameFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Keeps everything before the last underscore, e.g. skin_1.2.apk gives skin.
        return fileName.substring(0, fileName.lastIndexOf("_"));
    }

    public static boolean isNewVersion(String oldV, String newV) {
        if (TextUtils.isEmpty(oldV) || TextUtils.isEmpty(newV)) {
            return false;
        }
        String[] newVers = newV.split("\\.");
        String[] oldVers = oldV.split("\\.");
        // Versions with different part counts are never treated as newer.
        if (newVers.length != oldVers.length) {
            return false;
        }
        // Compares part by part as integers and the first difference decides, e.g. 1.3.0 is newer
        // than 1.2.3 at the second part; equal versions return false.
        for (int i = 0; i < oldVers.length; i++) {
            int newVal = Integer.parseInt(newVers[i]);
            int oldVal = Integer.parseInt(oldVers[i]);
            if (newVal > oldVal) {
                return true;
            }
            if (newVal < oldVal) {
                return false;
            }
        }
        return false;
    }

    public static void loadImg(String url, final CHThemeListener.CHSkinLoadImageListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onSkinLoadImage(null);
            return;
        }
        File file = getSkinFile(getFileNameFromUrl(url));
        // On failure the listener is not called and the partial file is removed.
        HttpHelp.getInstance().downLoadFile(url, file, new DownLoadFileCallBack() {
            @Override
            public void onSuccess(int statusCode, File file) {
                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                listener.onSkinLoadImage(drawable);
            }

            @Override
            public void onFailure(int statusCode, File file, Throwable throwable) {
                if (null != file && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }
        });
    }

}
