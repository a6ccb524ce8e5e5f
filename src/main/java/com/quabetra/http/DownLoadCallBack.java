package com.quabetra.http;

/**
 * Result of HttpHelp.downLoad: the downloaded bytes, or the failure, and the progress on the way.
 */
public interface DownLoadCallBack {

    void onSuccess(int statusCode, byte[] binaryData);

    void onFailure(int statusCode, byte[] binaryData, Throwable throwable);

    void onProgress(long bytesWritten, long totalSize);
}
