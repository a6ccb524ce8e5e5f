/*
 * Stand-in for the native library gardavex_rtc_jni (not the real library), bound to the native
 * methods of the single-camera RtcEngineImpl under Robolectric (robolectric.properties: shadows=,
 * instrumentedPackages=). It shares RoomServer with the Plus engine; its one camera is the source
 * "default_source_id". Native methods not written here do nothing and return 0.
 */
package gardavex.rtcjni;

import gardavex.rtc.RtcEngineImpl;
import gardavex.rtc.RtcEngineListener;
import gardavex.rtc.RtcEngineYuvListener;

import org.chwebrtc.VideoFrame;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed call is handed to this instance's EngineClient; logging and event reports go to
 * EngineClient's static methods instead. Calls that name a video source use CAMERA, and publishing
 * targets "__all". Remote video play and stop build their stream id with RoomServer.streamId from
 * the uid, media type and CAMERA. Encoder configuration keeps only width and height, dropping
 * frame rate and orientation, and init drops its info argument.
 */
@Implements(RtcEngineImpl.class)
public class ShadowRtcEngineImpl {
    private static final String CAMERA = "default_source_id";
    private final EngineClient client = new EngineClient();

    @Implementation
    protected int nativeInitEngine(RtcEngineListener listener, RtcEngineYuvListener yuvListener, String params, String info) {
        return client.initBasic(listener, yuvListener, params);
    }

    @Implementation
    protected int nativeGetConnectionState() {
        return client.getConnectionState();
    }

    @Implementation
    protected int nativeJoinChannel(String channelId, String uid, String token, String properties) {
        return client.joinChannel(channelId, uid, token, properties);
    }

    @Implementation
    protected int nativeLeaveChannel() {
        return client.leaveChannel();
    }

    @Implementation
    protected int nativePushVideoFrame(VideoFrame frame, boolean publishing) {
        return client.pushVideoFrame(CAMERA, frame, publishing);
    }

    @Implementation
    protected int nativeSetVideoEncoderConfiguration(int maxWidth, int maxHeight, int maxFps, int orientationMode) {
        return client.setVideoEncoderConfiguration(CAMERA, maxWidth, maxHeight);
    }

    @Implementation
    protected int nativePublishStream() {
        return client.publishStream(RoomServer.MEDIA_VIDEO, CAMERA, "__all");
    }

    @Implementation
    protected int nativeUnpublishStream() {
        return client.unpublishStream(RoomServer.MEDIA_VIDEO, CAMERA);
    }

    @Implementation
    protected int nativeStartPlayingRemoteVideo(String uid, int mediaType) {
        return client.startPlayingRemoteVideo(RoomServer.streamId(uid, mediaType, CAMERA));
    }

    @Implementation
    protected int nativeStopPlayingRemoteVideo(String uid, int mediaType) {
        return client.stopPlayingRemoteVideo(RoomServer.streamId(uid, mediaType, CAMERA));
    }

    @Implementation
    protected int nativeEnableLocalAudio(boolean enable) {
        return client.enableLocalAudio(enable);
    }

    @Implementation
    protected int nativeMuteLocalAudioStream(boolean mute) {
        return client.muteLocalAudioStream(mute);
    }

    @Implementation
    protected int nativeSetProperty(String uid, String tellWhom, String properties) {
        return client.setProperty(uid, tellWhom, properties);
    }

    @Implementation
    protected int nativeSendChatMsg(String toId, String message, String extraData) {
        return client.sendChatMsg(toId, message, extraData);
    }

    @Implementation
    protected int nativePubMsg(String id, String name, String to, String payload, String associatedUserId,
                               String associatedMsgId, boolean save, String extendInfo) {
        return client.pubMsg(id, name, to, payload, associatedUserId, associatedMsgId, save, extendInfo);
    }

    @Implementation
    protected int nativeDelMsg(String id, String name, String to, String payload) {
        return client.delMsg(id, name, to, payload);
    }

    @Implementation
    protected int nativeEvictUser(String uid, int reason) {
        return client.evictUser(uid, reason);
    }

    @Implementation
    protected int nativeLogMessage(int level, String msg, String filePath, int line) {
        return EngineClient.logMessage(level, msg, filePath, line);
    }

    @Implementation
    protected int nativeEventReport(String event) {
        return EngineClient.eventReport(event);
    }
}
