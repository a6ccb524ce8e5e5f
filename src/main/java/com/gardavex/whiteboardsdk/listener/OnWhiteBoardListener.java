package com.gardavex.whiteboardsdk.listener;

/**
 * Room events as the whiteboard's room manager passes them on to SharePadMgr.
 */
public interface OnWhiteBoardListener {
    void onRoomJoined(String channelId, String uid);

    void onRoomLeaved();

    void onRoomRejoined(String channelId, String uid);

    void onError(int errorCode, String errMsg);

    /** The "roomfile" value of the getroomfile reply, or null when the server said -1. */
    void onFileList(Object object);

    void onConnectionStateChanged(int state);

    void onPubMsg(String id, String msgName, String fromId, String toId, String data, String associatedUserId,
                  String associatedMsgId, long ts, long seq, String extraData, boolean inList);

    void onDelMsg(String id, String name, String fromID, String toId, String associatedUserId,
                  String associatedMsgId, long ts, long seq, String extraData);

    void onHistoryDataReady();

    void onDocAddr(String docAddr, String serial);
}
