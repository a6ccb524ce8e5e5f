/*
 * Applies a room theme from a JSON config. It reads the theme fields into singleton state, then
 * either restores the default skin or fetches a skin file and loads it through SkinCompatManager
 * with the SD-card strategy. Downloaded skins are cached in the skins directory and reused when
 * the file length equals the size recorded in shared preferences at download time. Every exit path
 * of the JSON setThemeSkin ends in the listener's onLoadSkinFinish, either at once or from the
 * download callback. Fill, background and whiteboard values stay in the singleton and are handed
 * out later by setThemeCustomOptionListener.
 */
package com.quabetra.theme;

import android.content.Context;
import android.text.TextUtils;

import com.quabetra.http.DownLoadFileCallBack;
import com.quabetra.http.HttpHelp;
import com.quabetra.utils.SPUtils;

import java.io.File;

import org.json.JSONObject;

import skin.support.SkinCompatManager;

public class CHThemeManager {

    private static CHThemeManager instance = null;

    private static final String CH_THEME_SP_NAME = "CH_THEME_DATA";

    private boolean canChangeTheme = false;
    // 1默认
    private int mThemeType;
    private int mBackgroundtype;
    private String mBackgroundvalue;
    private int mWhiteboardtype;
    private String mWhiteboardvalue, mWhiteboardsecondvalue;
    private int mMobileroomfilltype;
    private String mMobileroomfillvalue;

    private CHThemeListener mThemeListener;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized CHThemeManager getInstance() {
        if (null == instance) {
            instance = new CHThemeManager();
        }
        return instance;
    }

    /**
     * Clears the flags on the current object and drops the singleton, so the next getInstance
     * builds a fresh manager with no theme data.
     */
    public void resetInstance() {
        canChangeTheme = false;
        mThemeType = 0;
        if (null != instance) {
            instance = null;
        }
    }

    private void onLoadSkinFinish() {
        if (null != mThemeListener) {
            mThemeListener.onLoadSkinFinish();
        }
    }

    public void setThemeSkin(JSONObject data, CHThemeListener listener) {
        mThemeListener = listener;
        if (null == data) {
            restoreDefaultTheme();
            onLoadSkinFinish();
            return;
        }
        // theme
        JSONObject theme = data.optJSONObject("theme");
        if (null == theme) {
            restoreDefaultTheme();
            onLoadSkinFinish();
            return;
        }
        mThemeType = theme.optInt("type");
        mBackgroundtype = theme.optInt("backgroundtype");
        mBackgroundvalue = theme.optString("backgroundvalue");
        mWhiteboardtype = theme.optInt("whiteboardtype");
        mWhiteboardvalue = theme.optString("whiteboardvalue");
        mWhiteboardsecondvalue = theme.optString("whiteboardsecondvalue");
        mMobileroomfilltype = theme.optInt("mobileroomfilltype");
        mMobileroomfillvalue = theme.optString("mobileroomfillvalue");
        // Set before the detailcolor checks, so the custom options are still delivered when the
        // skin itself falls back to default.
        canChangeTheme = true;
        // detailcolor
        JSONObject color = theme.optJSONObject("detailcolor");
        if (null == color) {
            restoreDefaultTheme();
            onLoadSkinFinish();
            return;
        }
        // type
        int type = color.optInt("type");
        String androidUrl = color.optString("androidurl");
        // Type 1 or a missing Android URL means there is no skin package, so the default skin is
        // used.
        if (1 == type || TextUtils.isEmpty(androidUrl)) {
            restoreDefaultTheme();
            onLoadSkinFinish();
            return;
        }
        // 下载皮肤
        downloadSkin(androidUrl);
    }

    public void setThemeCustomOptionListener(CHThemeListener.CHSkinCustomOptionListener listener) {
        // The listener is called only after a theme was parsed and its type is not 1; otherwise it
        // is never invoked.
        if (canChangeTheme && mThemeType != 1) {
            listener.onSkinCustomOption(mMobileroomfilltype, mMobileroomfillvalue, mBackgroundtype, mBackgroundvalue, mWhiteboardtype, mWhiteboardvalue, mWhiteboardsecondvalue);
        }
    }

    private void downloadSkin(String url) {
        String skinFileName = CHThemeUtils.getFileNameFromUrl(url);
        File file = CHThemeUtils.getSkinFile(skinFileName);
        // getSkinFile has already tried to create the skins directory; if it is still missing, the
        // download has nowhere to go, so the default skin is used.
        if (!file.isDirectory() && !file.getParentFile().isDirectory()) {
            restoreDefaultTheme();
            onLoadSkinFinish();
            return;
        }
        // A missing entry reads as 0. The cached file is used only if its length equals the
        // recorded size, e.g. 20480 stored and 20480 on disk skips the download.
        long fileSize = getSkinSizeFromSP(skinFileName);
        if (file.exists() && file.length() == fileSize) {
            setThemeSkin(skinFileName);
            onLoadSkinFinish();
            return;
        }
        HttpHelp.getInstance().downLoadFile(url, file, new DownLoadFileCallBack() {
            @Override
            public void onSuccess(int statusCode, File file) {
                // Records the size under the file name so a later call can reuse this file without
                // downloading it again.
                setSkinSizeToSP(file.getName(), file.length());
                setThemeSkin(file.getName());
                onLoadSkinFinish();
            }

            @Override
            public void onFailure(int statusCode, File file, Throwable throwable) {
                // Removes any partial file so it cannot pass later as a cached skin.
                if (null != file && file.exists()) {
                    file.delete();
                }
                restoreDefaultTheme();
                onLoadSkinFinish();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }
        });
    }

    private void restoreDefaultTheme() {
        SkinCompatManager.getInstance().restoreDefaultTheme();
    }

    private void setThemeSkin(String skinName) {
        if (TextUtils.isEmpty(skinName)) {
            restoreDefaultTheme();
            return;
        }
        // The strategy value matches CHSDCardLoader.getType, so the name is resolved to a file in
        // the skins directory.
        SkinCompatManager.getInstance().loadSkin(skinName, null, CHSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD);
    }

    private void setSkinSizeToSP(String name, long size) {
        Context context = SkinCompatManager.getInstance().getContext();
        SPUtils.put(context, CH_THEME_SP_NAME, name, size);
    }

    private long getSkinSizeFromSP(String name) {
        Context context = SkinCompatManager.getInstance().getContext();
        Object value = SPUtils.get(context, CH_THEME_SP_NAME, name, 0L);
        if (null == value) {
            return 0;
        } else {
            return (long) value;
        }
    }

}
