package com.gardavex.whiteboardsdk.listener;

import org.json.JSONObject;

/**
 * Load state of a document window and the media requests of web documents.
 */
public interface OnFileStatusListener {
    void onLoadFileFinish(String msg);

    void onLoadFileFailed(String msg);

    void onStartPlayAudio(String sourceInstanceId, String msg);

    void onStopPlayAudio(String sourceInstanceId, String msg);

    void onAddInjectStreamUrl(String fileid, String url, JSONObject object);
}
