// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library. Settings that only shape
// the real gallery's look are accepted and ignored; forResult picks the newest files of the chosen kind from
// the device's media folders (DCIM, Pictures, Movies, Music), as many as allowed, after the selection passed
// in, and compresses large images when asked.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PictureSelectionModel {
    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC};

    private final PictureSelector selector;
    private final int chooseMode;
    private int maxSelectNum = 9;
    private int maxVideoSelectNum = 1;
    private boolean isGif;
    private boolean isCompress;
    private int compressQuality = 80;
    private int minimumCompressSize = 100;
    private boolean isReturnEmpty;
    private List<LocalMedia> selectionData;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }
    public PictureSelectionModel maxVideoSelectNum(int n) { maxVideoSelectNum = n; return this; }
    public PictureSelectionModel isGif(boolean b) { isGif = b; return this; }
    public PictureSelectionModel isCompress(boolean b) { isCompress = b; return this; }
    public PictureSelectionModel compressQuality(int q) { compressQuality = q; return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { minimumCompressSize = kb; return this; }
    public PictureSelectionModel isReturnEmpty(boolean b) { isReturnEmpty = b; return this; }
    public PictureSelectionModel selectionData(List<LocalMedia> list) { selectionData = list; return this; }

    // Looks of the real gallery, crop and camera: accepted, not used.
    public PictureSelectionModel imageEngine(ImageEngine engine) { return this; }
    public PictureSelectionModel theme(int themeId) { return this; }
    public PictureSelectionModel themeStyle(int themeId) { return this; }
    public PictureSelectionModel isWeChatStyle(boolean b) { return this; }
    public PictureSelectionModel setLanguage(int language) { return this; }
    public PictureSelectionModel isPageStrategy(boolean b) { return this; }
    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) { return this; }
    public PictureSelectionModel setPictureCropStyle(PictureCropParameterStyle style) { return this; }
    public PictureSelectionModel setPictureWindowAnimationStyle(PictureWindowAnimationStyle style) { return this; }
    public PictureSelectionModel setRecyclerAnimationMode(int mode) { return this; }
    public PictureSelectionModel isWithVideoImage(boolean b) { return this; }
    public PictureSelectionModel isMaxSelectEnabledMask(boolean b) { return this; }
    /**
     * Ignored here; the library's gallery keeps its done button off until that many items are
     * chosen, while this stub can return fewer, even none.
     */
    public PictureSelectionModel minSelectNum(int n) { return this; }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    public PictureSelectionModel closeAndroidQChangeWH(boolean b) { return this; }
    public PictureSelectionModel closeAndroidQChangeVideoWH(boolean b) { return this; }
    public PictureSelectionModel setRequestedOrientation(int orientation) { return this; }
    public PictureSelectionModel isOriginalImageControl(boolean b) { return this; }
    /**
     * Ignored: in the library single mode returns one item, but this stub can still return up to
     * maxSelectNum.
     */
    public PictureSelectionModel selectionMode(int mode) { return this; }
    public PictureSelectionModel isSingleDirectReturn(boolean b) { return this; }
    public PictureSelectionModel isPreviewImage(boolean b) { return this; }
    public PictureSelectionModel isPreviewVideo(boolean b) { return this; }
    public PictureSelectionModel isEnablePreviewAudio(boolean b) { return this; }
    public PictureSelectionModel isCamera(boolean b) { return this; }
    public PictureSelectionModel isMultipleSkipCrop(boolean b) { return this; }
    public PictureSelectionModel isMultipleRecyclerAnimation(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel imageFormat(String suffix) { return this; }
    public PictureSelectionModel isEnableCrop(boolean b) { return this; }
    public PictureSelectionModel synOrAsy(boolean b) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel hideBottomControls(boolean b) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel showCropGrid(boolean b) { return this; }
    public PictureSelectionModel isOpenClickSound(boolean b) { return this; }
    public PictureSelectionModel recordVideoSecond(int s) { return this; }
    public PictureSelectionModel cutOutQuality(int q) { return this; }
    public PictureSelectionModel isNotPreviewDownload(boolean b) { return this; }

    /** Picks the files and hands them to the listener on the main thread; onCancel when there are none. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // Unlike the library, which opens its gallery activity and waits for the user to choose,
        // this scans the media folders on the calling thread and chooses by itself; only the
        // listener call is posted.
        List<LocalMedia> result = pick();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.isEmpty() && !isReturnEmpty) {
                listener.onCancel();
            } else {
                listener.onResult(result);
            }
        });
    }

    public void externalPictureVideo(String path) {
        // The library plays the video in its own player activity; this stub hands the path to
        // whatever app of the host handles ACTION_VIEW.
        view(selector.activity, path, "video/*");
    }

    /** Shows the picture at position with the host's viewer. */
    public void openExternalPreview(int position, List<LocalMedia> list) {
        if (position >= 0 && position < list.size()) {
            // The library opens its own preview over the whole list, swipeable from position; this
            // stub shows only that one picture, and a position out of range does nothing.
            view(selector.activity, list.get(position).getPath(), "image/*");
        }
    }

    static void view(Activity activity, String path, String type) {
        if (path == null) {
            return;
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private List<LocalMedia> pick() {
        List<LocalMedia> result = new ArrayList<>();
        List<String> chosen = new ArrayList<>();
        int videos = 0;
        if (selectionData != null) {
            for (LocalMedia m : selectionData) {
                result.add(m);
                chosen.add(m.getPath());
                if (PictureMimeType.isHasVideo(m.getMimeType())) videos++;
            }
        }
        List<File> files = new ArrayList<>();
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), files);
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            if (result.size() >= maxSelectNum) break;
            String mime = mimeType(f.getName());
            int mode = mime == null ? -1 : PictureMimeType.getMimeType(mime);
            if (mime == null || chosen.contains(f.getAbsolutePath())
                    || (chooseMode != PictureMimeType.ofAll() && chooseMode != mode)
                    || ("image/gif".equals(mime) && !isGif)) {
                continue;
            }
            if (mode == PictureMimeType.ofVideo() && videos >= maxVideoSelectNum) continue;
            if (mode == PictureMimeType.ofVideo()) videos++;
            LocalMedia media = new LocalMedia();
            media.setPath(f.getAbsolutePath());
            media.setMimeType(mime);
            media.setSize(f.length());
            media.setChooseModel(mode);
            if (isCompress && mode == PictureMimeType.ofImage()) {
                compress(media, f);
            }
            result.add(media);
            chosen.add(f.getAbsolutePath());
        }
        return result;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a")) return "audio/mp4";
        return null;
    }

    /** Files under minimumCompressSize KB stay as they are; larger ones are written again as JPEG. */
    private void compress(LocalMedia media, File f) {
        String out = f.getAbsolutePath();
        if (f.length() > minimumCompressSize * 1024L) {
            Bitmap bitmap = BitmapFactory.decodeFile(out);
            File target = new File(PictureFileUtils.getCacheDir(selector.activity), "CMP_" + f.getName() + ".jpg");
            if (bitmap != null) {
                try (FileOutputStream os = new FileOutputStream(target)) {
                    // The whole bitmap is written again as JPEG at compressQuality without
                    // scaling, unlike the library's compressor, which also shrinks the image.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, os);
                    out = target.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        media.setCompressed(true);
        media.setCompressPath(out);
    }
}
