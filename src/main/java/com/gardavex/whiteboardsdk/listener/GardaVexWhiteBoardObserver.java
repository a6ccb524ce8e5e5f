package com.gardavex.whiteboardsdk.listener;

import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * What the whiteboard SDK tells its user: room events, the signalling it does not handle itself
 * and changes of the room's document list.
 */
public interface GardaVexWhiteBoardObserver {
    void onRoomJoined(String channelId, String userId);

    void onRoomRejoined(String channelId, String userId);

    void onRoomLeaved();

    void onError(int errorCode, String errMsg);

    void onConnectionStateChanged(int state);

    void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId,
                  String associatedMsgId, long ts, long seq, String extraData, boolean isEarlier);

    void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId,
                  String associatedMsgId, long ts, long seq, String extraData);

    /** The room's file list has been read and registered. */
    void onInitFileFilish();

    void onAddDoc(ShareDoc doc);

    void onRemoveDoc(String fileId);
}
