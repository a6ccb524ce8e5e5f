/*
 * Declares every callback of the room engine. They cover connection and channel, users, local and
 * remote video, audio, published and injected streams, movies, relay and probing, statistics, and
 * signalling. Arguments are strings, numbers, Structs types or one VideoFrame, so an
 * implementation must provide each method. RtcEnginePlusListener2 adds one more.
 */
package gardavex.rtc;

import org.chwebrtc.VideoFrame;

/**
 * Events of the room engine (RtcEnginePlusImpl): connection, users, signalling messages, local and
 * remote media. RtcEnginePlusListenerProxy relays each one to the main thread.
 */
public interface RtcEnginePlusListener {
    void onConnectionStateChanged(int state);
    void onConnectionLost();
    void onJoinChannelSuccess(String channelId, String uid);
    void onRejoinChannelSuccess(String channelId, String uid);
    void onLeaveChannel(Structs.RtcStats stats);
    void onChannelForceClosed(String channelId, int reason);
    void onServerTime(long serverTime);
    void onTokenWillExpire();
    void onRequestToken();
    void onClientRoleChanged(int oldRole, int newRole);
    void onLocalUserPermissionChanged(int type, boolean hasPermission);
    /**
     * fromSignalChannelId appears only here and in onSetProperty.
     */
    void onUserJoined(String uid, String properties, boolean isHistory, String fromSignalChannelId);
    void onUserLeft(String uid);
    void onLocalVideoStateChanged(String cameraId, int state, int errorCode);
    void onFirstLocalVideoFrame(String cameraId, int width, int height);
    void onLocalVideoSizeChange(String cameraId, int width, int height);
    /**
     * This is the only callback in this interface that carries a video frame. Frames for rendering
     * come through RtcEnginePlusYuvListener.
     */
    void onHookLocalVideoFrame(String cameraId, VideoFrame videoFrame);
    /**
     * Remote streams are named by uid, mediaType, sourceId and streamId together. The published,
     * unpublished, first-frame, size and inject callbacks use the same four values.
     */
    void onRemoteVideoStateChanged(String uid, int mediaType, String sourceId, String streamId, int state, int reason);
    void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, int width, int height);
    void onRemoteVideoSizeChange(String uid, int mediaType, String sourceId, String streamId, int width, int height);
    void onLocalAudioStateChanged(int state, int errorCode);
    void onFirstLocalAudioFrame();
    void onRemoteAudioStateChanged(String uid, int state, int reason);
    void onFirstRemoteAudioFrame(String uid);
    void onAudioVolumeIndication(String uid, int volumeLevel, boolean vad);
    /**
     * Published and unpublished carry the same four identifying values. A map of live streams can
     * be keyed on them and kept in step by these two calls.
     */
    void onUserPublished(String uid, int mediaType, String sourceId, String streamId);
    void onUserUnpublished(String uid, int mediaType, String sourceId, String streamId);
    void onInjectStreamStatus(String uid, int mediaType, String sourceId, String streamId, int state, String errMsg);
    void onInjectStreamPosition(String uid, int mediaType, String sourceId, String streamId, long pos);
    void onMovieStateChanged(String mediaFile, int state, int error);
    /**
     * This callback takes a uid and names the file movieFile. The other movie callbacks name it
     * mediaFile and carry no uid.
     */
    void onFirstMovieFrame(String uid, String movieFile, int width, int height);
    void onMovieProgress(String mediaFile, long pos, long duration);
    void onAudioEffectFinish(int soundId);
    void onAddPublishStreamUrl(String url);
    void onRemovePublishStreamUrl(String url);
    void onChannelMediaRelayStateChanged(String channelId, int state, int errorCode);
    void onLastmileQuality(int quality);
    void onLastmileProbeResult(Structs.LastmileProbeResult result);
    void onServerRecordStateChange(int state, long startByPts, long currTime, long pauseDuration, long recordDuration);
    void onLocalVideoStats(Structs.LocalVideoStats stats);
    void onRemoteVideoStats(Structs.RemoteVideoStats stats);
    void onLocalAudioStats(Structs.LocalAudioStats stats);
    void onRemoteAudioStats(Structs.RemoteAudioStats stats);
    void onRtcStats(Structs.RtcStats stats);
    void onNetworkQuality(String uid, int txQuality, int rxQuality);
    /**
     * Properties arrive as a String here, as in RtcEngineListener, while CHRoomObserver receives
     * them as a Map.
     */
    void onSetProperty(String uid, String fromSignalChannelId, String properties);
    void onChatMessageArrival(String fromId, String message, String extraData);
    /**
     * onPubMsg and onDelMsg share every message field except two. Only publication carries data
     * and the isHistory flag.
     */
    void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData, boolean isHistory);
    void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData);
    void onHistoryDataReady();
    void onLocalUserEvicted(int reason);
    void onError(int err, String msg);
}
