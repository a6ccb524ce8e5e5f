/*
 * Stand-in for the native library gardavex_rtc_jni (not the real library), bound to the native
 * methods of RtcEnginePlusImpl under Robolectric: robolectric.properties lists this class in
 * shadows= and gardavex.rtc in instrumentedPackages= (which also makes System.loadLibrary a
 * no-op). Each engine instance gets its own EngineClient; the room calls go to RoomServer.
 * Native methods not written here (sound effects, CDN push, media relay, echo and last-mile tests,
 * server recording, device info) do nothing and return 0.
 */
package gardavex.rtcjni;

import gardavex.rtc.RtcEnginePlusImpl;
import gardavex.rtc.RtcEnginePlusListener;
import gardavex.rtc.RtcEnginePlusYuvListener;

import org.chwebrtc.VideoFrame;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed call is handed to this instance's EngineClient, or to EngineClient's static
 * methods for logging and event reports, and source and stream ids are passed on as the caller
 * gives them. All publishing goes through publishStream with MEDIA_VIDEO: plain publish targets
 * "__all", while publish-to and set-published-to both pass the given target, so those two act the
 * same here. Encoder configuration keeps only width and height, dropping frame rate and
 * orientation, and init drops the app id. Remote video play and stop take a finished stream id
 * rather than building one as the single-camera shadow does.
 */
@Implements(RtcEnginePlusImpl.class)
public class ShadowRtcEnginePlusImpl {
    private final EngineClient client = new EngineClient();

    @Implementation
    protected int nativeInitEngine(RtcEnginePlusListener proxy, RtcEnginePlusYuvListener yuvListener,
                                   String configs, String appId) {
        return client.initPlus(proxy, yuvListener, configs);
    }

    @Implementation
    protected int nativePushVideoFrame(String sourceId, VideoFrame videoFrame, boolean publishing) {
        return client.pushVideoFrame(sourceId, videoFrame, publishing);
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
    protected int nativeLogMessage(int level, String logText, String srcFileName, int srcFileLine) {
        return EngineClient.logMessage(level, logText, srcFileName, srcFileLine);
    }

    @Implementation
    protected int nativeEventReport(String msg) {
        return EngineClient.eventReport(msg);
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
    protected int nativeMuteRemoteAudioStream(String uid, boolean mute) {
        return client.muteRemoteAudioStream(uid, mute);
    }

    @Implementation
    protected int nativeMuteAllRemoteAudioStreams(boolean mute) {
        return client.muteAllRemoteAudioStreams(mute);
    }

    @Implementation
    protected int nativePublishStream(String cameraId) {
        return client.publishStream(RoomServer.MEDIA_VIDEO, cameraId, "__all");
    }

    @Implementation
    protected int nativePublishStreamTo(String cameraId, String to) {
        return client.publishStream(RoomServer.MEDIA_VIDEO, cameraId, to);
    }

    @Implementation
    protected int nativeSetPublishedStreamTo(String cameraId, String to) {
        return client.publishStream(RoomServer.MEDIA_VIDEO, cameraId, to);
    }

    @Implementation
    protected int nativeUnpublishStream(String cameraId) {
        return client.unpublishStream(RoomServer.MEDIA_VIDEO, cameraId);
    }

    @Implementation
    protected int nativeSetVideoEncoderConfiguration(String cameraId, int w, int h, int fps, int orientationMode) {
        return client.setVideoEncoderConfiguration(cameraId, w, h);
    }

    @Implementation
    protected int nativeStartPlayingRemoteVideo(String streamId) {
        return client.startPlayingRemoteVideo(streamId);
    }

    @Implementation
    protected int nativeStopPlayingRemoteVideo(String streamId) {
        return client.stopPlayingRemoteVideo(streamId);
    }

    @Implementation
    protected int nativeAddInjectStreamUrl(String url, String attributes) {
        return client.addInjectStreamUrl(url, attributes);
    }

    @Implementation
    protected int nativeRemoveInjectStreamUrl(String url) {
        return client.removeInjectStreamUrl(url);
    }

    @Implementation
    protected int nativeSeekInjectStreamUrl(String url, long pos) {
        return client.seekInjectStreamUrl(url, pos);
    }

    @Implementation
    protected int nativePauseInjectStreamUrl(String url, boolean pause) {
        return client.pauseInjectStreamUrl(url, pause);
    }

    @Implementation
    protected int nativeStartPlayingMovie(String mediaFile, boolean toPublish, boolean cycle, boolean paused) {
        return client.startPlayingMovie(mediaFile, toPublish, cycle, paused);
    }

    @Implementation
    protected int nativeStopPlayingMovie(String mediaFile) {
        return client.stopPlayingMovie(mediaFile);
    }

    @Implementation
    protected int nativePausePlayingMovie(String mediaFile, boolean pause) {
        return client.pausePlayingMovie(mediaFile, pause);
    }

    @Implementation
    protected int nativeSetMoviePosition(String mediaFile, long pos) {
        return client.setMoviePosition(mediaFile, pos);
    }

    @Implementation
    protected long nativeGetMovieCurrentPosition(String mediaFile) {
        return client.getMovieCurrentPosition(mediaFile);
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
    protected int nativePubMsg(String msgId, String msgName, String toId, String data, String associatedUserId,
                               String associatedMsgId, boolean save, String extendInfo) {
        return client.pubMsg(msgId, msgName, toId, data, associatedUserId, associatedMsgId, save, extendInfo);
    }

    @Implementation
    protected int nativeDelMsg(String msgId, String msgName, String toId, String data) {
        return client.delMsg(msgId, msgName, toId, data);
    }

    @Implementation
    protected int nativeEvictUser(String uid, int reason) {
        return client.evictUser(uid, reason);
    }
}
