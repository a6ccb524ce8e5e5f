package com.quabetra.http;

import java.io.File;

/**
 * Result of HttpHelp.downLoadFile: the saved file, or the failure, and the progress on the way.
 */
public interface DownLoadFileCallBack {

    void onSuccess(int statusCode, File file);

    void onFailure(int statusCode, File file, Throwable throwable);

    void onProgress(long bytesWritten, long totalSize);
}
