/*
 * Downloads the file for a document's current page into the app cache and reports the result to a
 * delegate on the UI thread. downFileDefault builds the source URL from the room's document server
 * list and the document's swf path, and downFileCustom takes it from the document's own per-page
 * address list. Both log the start and then share startDownloadCustom, which reuses one
 * DownloadUtil and passes success or failure to the delegate, logging each outcome. getCacheDir
 * picks external or internal cache and keeps the choice in a static field.
 */
package com.gardavex.whiteboardsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownLoad {
    /**
     * Created on the first download and reused by later ones.
     */
    public DownloadUtil downloadUtil = null;

    public interface FileDownLoadDelegate {
        void didFinishLoadingFile(String filepath, File docfile, ShareDoc sharedoc);

        void didFailedLoadingFile(String filepath, ShareDoc sharedoc);
    }

    public FileDownLoadDelegate delegate;

    /**
     * Static, so the choice is shared by every instance for the life of the process.
     */
    public static int externalCacheNotAvailableState = 0;//0是未确定的情况1是外部缓存2是内部缓存

    /**
     * Results are delivered only while this is non-null; with a null activity the delegate is
     * never called.
     */
    private Activity mActivity;

    public FileDownLoad(FileDownLoadDelegate delegate, Activity activity) {
        this.delegate = delegate;
        this.mActivity = activity;
    }

    public void downFileDefault(Context context, ShareDoc doc, int docAddrIndex) {
        if (context == null) {
            return;
        }
        String file = doc.getSwfpath();
        // Names the file and page; file id 12 on page 3 gives "12-3". It is passed back to the
        // delegate and also appended to the cache name.
        String key = doc.getFileid() + "-" + doc.getCurrentPage();
        String files[] = file.split("\\.");
        // The swf path must contain exactly one dot; "a.b.jpg" or a path with no extension is
        // skipped with no delegate call.
        if (files.length != 2) {
            return;
        }
        String phonefile;
        String cachefile;
        if (!TextUtils.isEmpty(doc.getCospdfpath())) {
            // The page number goes before the extension: swf path "/doc/x.jpg" on page 3 requests
            // "/doc/x-3.jpg", and a non-empty cos pdf path forces ".pdf". The cache name is the
            // URL-encoded base, the key and the extension, so file id 12 gives
            // "%2Fdoc%2Fx12-3.jpg".
            phonefile = files[0] + "-" + doc.getCurrentPage() + ".pdf";
            cachefile = URLEncoder.encode(files[0]) + key + ".pdf";
        } else {
            phonefile = files[0] + "-" + doc.getCurrentPage() + "." + files[1];
            cachefile = URLEncoder.encode(files[0]) + key + "." + files[1];
        }
        ArrayList<String> address = GardaVexRoomManage.getInstance().getDocAddress();
        // An index past the end of the server list does nothing, and the caller gets no callback.
        if (address.size() > docAddrIndex) {
            String fileaddress = GardaVexRoomManage.getInstance().getProtocol() + address.get(docAddrIndex) + "/" + phonefile;
            final File dir = new File(getCacheDir(context), cachefile);
            if (fileaddress == null || cachefile == null) {
                return;
            }
            JSONObject object = Packager.createFileDataJSON(doc);
            LogPoint.getInstance().eventUploading(EventType.courseware_load, "课件加载", address.get(docAddrIndex));
            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"课件开始下载  域名" + address.get(docAddrIndex) + "数据" + object.toString());
            startDownloadCustom(dir, fileaddress, key, doc, context);
        }
    }

    public void downFileCustom(Context context, ShareDoc doc) {
        if (context == null) {
            return;
        }
        int current = doc.getCurrentPage();
        ArrayList<String> pageAddr = doc.getPagesAddr();
        String key = doc.getFileid() + "-" + doc.getCurrentPage();
        // Page numbers are 1-based: page 1 reads the first entry, and a page above the list size
        // is skipped.
        if (pageAddr != null && pageAddr.size() > 0 && current <= pageAddr.size()) {
            String filepath = pageAddr.get(doc.getCurrentPage() - 1);

            if (filepath == null) {
                return;
            }
            String fileSegs[] = filepath.split("\\.");
            if (fileSegs == null || fileSegs.length < 0) return;
            // The extension is the text after the last dot, but the cache base is the text before
            // the first dot, so "p/a.b.png" gives base "p/a" and extension "png".
            String postfix = fileSegs[fileSegs.length - 1];
            String cachefile = URLEncoder.encode(fileSegs[0]) + key + "." + postfix;
            final File dir = new File(getCacheDir(context), cachefile);
            if (cachefile == null) {
                return;
            }
            JSONObject object = Packager.createFileDataJSON(doc);
            LogPoint.getInstance().eventUploading(EventType.courseware_load, "自定义课件加载", "");
            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"自定义课件下载  数据" + object.toString());
            // Unlike the default path, the stored page address is used as the download URL
            // unchanged.
            startDownloadCustom(dir, filepath, key, doc, context);
        }
    }

    /**
     * The dir argument names the target cache file, not a folder.
     */
    private void startDownloadCustom(File dir, final String httpUrl, final String key, ShareDoc sharedoc, Context context) {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        downloadUtil.download(httpUrl, dir, key, sharedoc, context, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final String key, final File file, final ShareDoc Doc) {
                // Delivery is posted to the activity's UI thread, so the delegate always runs
                // there.
                if (mActivity != null)
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            File jpgFilePath = file;
                            if (key != null) {
                                // A null key suppresses both the delegate call and the success
                                // log.
                                delegate.didFinishLoadingFile(key, jpgFilePath, Doc);
                                JSONObject object = Packager.createFileDataJSON(Doc);
                                LogPoint.getInstance().eventUploading(EventType.courseware_load, "课件加载成功", "");
                                GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"课件加载成功  数据" + object.toString());

                            }
                        }
                    });
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(final Exception e, final String key, final ShareDoc doc) {
                if (mActivity != null)
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (key != null) {
                                delegate.didFailedLoadingFile(key, doc);

                                try {
                                    // Error text, URL and document data go only into the local
                                    // log; the uploaded event carries just the failure
                                    // description.
                                    JSONObject data = new JSONObject();
                                    data.put("error_message", e.getMessage());
                                    data.put("error_toString", e.toString());
                                    data.put("download_url", httpUrl);
                                    data.put("doc", Packager.createFileDataJSON(doc));
                                    LogPoint.getInstance().eventUploading(EventType.courseware_load, "课件加载失败", "");
                                    GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"课件加载失败__错误：+:"+data.toString());
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }

                            }
                        }
                    });
            }
        });
    }

    public static File getCacheDir(Context context) {
        // Because && binds tighter than ||, external storage is tried when it was already chosen,
        // or when the choice is undecided and the storage state starts with "mounted". Once state
        // 1 is set, the mount state is not checked again.
        if (externalCacheNotAvailableState == 1 || externalCacheNotAvailableState == 0 && Environment.getExternalStorageState().startsWith(
                Environment.MEDIA_MOUNTED)) {
            externalCacheNotAvailableState = 1;
            File dir = context.getExternalCacheDir();
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                return dir;
            }
        }
        // Reached when external storage is unmounted or its cache dir is null or cannot be
        // created; from then on every call in this process returns the internal cache.
        externalCacheNotAvailableState = 2;
        return context.getCacheDir();
    }

}
