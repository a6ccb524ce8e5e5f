package gardavex.rtc;

/**
 * Events of the single-camera engine (RtcEngineImpl): the room's users and signalling messages
 * and the state of the local camera and microphone. RtcEngineListenerProxy relays each one to the
 * main thread.
 */
public interface RtcEngineListener {
    void onJoinChannelSuccess(String channelId, String uid);

    void onLeaveChannel(Structs.RtcStats stats);

    void onUserJoined(String uid, String properties, boolean isHistory);

    void onUserLeft(String uid);

    void onSetProperty(String uid, String fromId, String properties);

    void onChatMessageArrival(String fromId, String message, String extraData);

    void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData, boolean isHistory);

    void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData);

    void onLocalUserEvicted(int reason);

    void onError(int err, String msg);

    void onLocalVideoStateChanged(int state, int errorCode);

    void onFirstLocalVideoFrame(int width, int height);

    void onLocalVideoSizeChange(int width, int height);

    void onLocalAudioStateChanged(int state, int errorCode);
}
