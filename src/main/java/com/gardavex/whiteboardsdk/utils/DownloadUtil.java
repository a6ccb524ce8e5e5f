/*
 * Streams one URL into a file with the shared OkHttp client, reporting percent progress and then
 * success or failure. The caller's key and doc are passed back unchanged so the listener can tell
 * downloads apart. A bad URL fails at once on the calling thread; every other result comes from
 * OkHttp's callback thread.
 */
package com.gardavex.whiteboardsdk.utils;

import android.content.Context;

import com.gardavex.whiteboardsdk.model.ShareDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one document page into a file. The listener is called on OkHttp's thread.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(String key, File file, ShareDoc doc);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e, String key, ShareDoc doc);
    }

    public void download(String url, final File file, final String key, final ShareDoc doc, Context context,
                         final OnDownloadListener listener) {
        Request request;
        try {
            // OkHttp's Request.Builder.url throws IllegalArgumentException for a malformed or
            // non-http(s) URL, so that case is reported without any network call.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e, key, doc);
            return;
        }
        OkhttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e, key, doc);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path. A non-2xx status or a missing
                // body is turned into an IOException, so it takes the same cleanup and failure
                // path as a read error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // contentLength is -1 when the server sends no length, and then
                            // progress is skipped. For example, 4096 of 16384 bytes reports 25.
                            if (total > 0) {
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                    // Runs only after the inner try has closed the output stream, so the whole
                    // file is written when success is reported.
                    listener.onDownloadSuccess(key, file, doc);
                } catch (IOException e) {
                    // Removes the partly written file so no incomplete page is left at the target
                    // path.
                    file.delete();
                    listener.onDownloadFailed(e, key, doc);
                }
            }
        });
    }
}
