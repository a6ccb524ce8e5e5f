/*
 * Declares the room callbacks only, so an implementation must provide every method, including the
 * ones it ignores. Codes, states and reasons come as plain ints and users as RoomUser objects,
 * with no values defined here. Peer, stream and message ids come as strings.
 */
package gardavex.room;

import gardavex.bean.RoomUser;

import java.util.Map;

/**
 * What the room tells the app: the room check, the connection, users and their properties,
 * signalling and chat messages, and the state of audio, video, injected streams and movies.
 * Registered with CHRoomInterface.registerRoomObserver; RoomListener and CHRoomInterfaceImpl call
 * it.
 */
public interface CHRoomObserver {
    /**
     * The check result comes as an untyped Object beside an int error, so the receiver has to cast
     * it to whatever the caller supplies.
     */
    void onCheckRoom(int error, Object jsonObject);

    void onServerTime(long ts);

    void onConnectionStateChanged(int state);

    void onJoinChannelSuccess();

    void onRejoinChannelSuccess();

    void onLeaveChannel();

    void onConnectionLost();

    void onError(int err, String msg);

    void onLocalUserEvicted(int reason);

    void onUserJoined(RoomUser user, boolean inList);

    void onUserLeft(RoomUser user);

    /**
     * Here the properties come as a Map with the sender's id. The engine listeners deliver the
     * same event's properties as a String.
     */
    void onSetProperty(RoomUser user, Map<String, Object> changedProperties, String fromId);

    void onChatMessageArrival(RoomUser user, String textMsg, String extraData);

    /**
     * onPubMsg and onDelMsg share the message fields from msgId to extraData. Only publication
     * also carries data and the isEarlier flag.
     */
    void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData, boolean isEarlier);

    void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData);

    /**
     * Remote video events name a stream by peerId, videoType, sourceId and streamId together. The
     * local video events carry no peer.
     */
    void onRemoteVideoStateChanged(String peerId, int videoType, String sourceId, String streamId, int state, int reason);

    void onLocalVideoStateChanged(int state, int reason);

    void onRemoteAudioStateChanged(String peerId, int state, int reason);

    void onLocalAudioStateChanged(int state, int reason);

    void onAudioVolumeIndication(String peerId, int volume);

    void onFirstRemoteVideoFrame(String peerId, int videoType, String sourceId, String streamId, int width, int height);

    void onFirstLocalVideoFrame(String sourceId, int width, int height);

    void onInjectStreamStatus(String peerId, int videoType, String sourceId, String streamId, int state, String errInfo);

    void onInjectStreamPosition(String peerId, int videoType, String sourceId, String streamId, long pos);

    void onMovieStateChanged(String mediaFile, int state, int error);

    void onMovieProgress(String mediaFile, long pos, long duration);

    void onFirstMovieFrame(String mediaFile, String streamId, int width, int height);
}
