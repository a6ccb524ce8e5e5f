/*
 * Exposes a real-time audio and video engine as a flat set of static calls. Every public method
 * forwards its arguments unchanged to one shared RtcEnginePlusImpl and returns that object's
 * result as is. No state lives here besides that instance and the integer constants, which callers
 * pass into plain int parameters such as the role, profile, render, mirror and orientation
 * arguments. Set-up goes through initEngine with an RtcEnginePlusListener or through initEngine2
 * with an RtcEnginePlusListener2. Any ordering between set-up, joinChannel and the other calls is
 * left to the implementation, since this class checks nothing itself.
 */
package gardavex.rtc;

import android.content.Context;

public class RtcEnginePlus {

    /**
     * Log levels run upward from 0 to 5 in the order declared. logMessage takes the level as a
     * plain int, so nothing here limits it to these six values.
     */
    public static final int SDK_LOG_ALL = 0;
    public static final int SDK_LOG_DEBUG = 1;
    public static final int SDK_LOG_INFO = 2;
    public static final int SDK_LOG_WARNING = 3;
    public static final int SDK_LOG_ERROR = 4;
    public static final int SDK_LOG_NONE = 5;

    /**
     * Connection states are numbered 1 to 5, with no 0 entry. getConnectionState passes the
     * implementation's int straight back, so a value outside this set would reach the caller
     * unchanged.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    /**
     * Role values go to setClientRole without a check, and any other int is forwarded just the
     * same.
     */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /**
     * The sum is a compile-time constant, so this equals 2, one above the broadcaster value.
     */
    public static final int CLIENT_ROLE_AUDIENCE = 1 + 1;

    /**
     * Profile values for setChannelProfile start at 0, while role values start at 1, so the two
     * sets cannot be told apart by range.
     */
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /**
     * Orientation modes are the last argument of setVideoEncoderConfiguration.
     */
    public static final int ORIENTATION_MODE_ADAPTIVE = 0;
    public static final int ORIENTATION_MODE_FIXED_LANDSCAPE = 1;
    public static final int ORIENTATION_MODE_FIXED_PORTRAIT = 2;

    /**
     * Render modes start at 1 and feed the renderMode argument of the local and remote playing and
     * set-render-mode calls.
     */
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    /**
     * Mirror modes feed the mirrorMode argument of the same playing and set-mirror-mode calls.
     */
    public static final int VIDEO_MIRROR_MODE_ENABLED = 1;
    public static final int VIDEO_MIRROR_MODE_DISABLED = 2;

    /**
     * Created once when the class is first initialized and never replaced, so every caller in the
     * process drives the same implementation object. This class adds no locking around it.
     */
    private static final RtcEnginePlusImpl mImpl = new RtcEnginePlusImpl();

    /**
     * Only this set-up variant takes the supportMultipleCameras flag; initEngine2 has no such
     * parameter.
     */
    public static int initEngine(Context appContext, RtcEnginePlusListener callback, String configs, String appId, boolean supportMultipleCameras) {
        return mImpl.initEngine(appContext, callback, configs, appId, supportMultipleCameras);
    }
    // 添加、移除回调函数
    public static int setListener(RtcEnginePlusListener callback) {
        // Takes a single listener of the first type, whereas the second listener type has separate
        // add and remove calls below. How a new listener relates to an earlier one is decided by
        // the implementation.
        return mImpl.setListener(callback);
    }

    /**
     * Second set-up path, taking an RtcEnginePlusListener2, whose listeners are then managed with
     * addListener2 and removeListener2.
     */
    public static int initEngine2(Context appContext, RtcEnginePlusListener2 callback, String configs, String appId) {
        return mImpl.initEngine2(appContext, callback, configs, appId);
    }
    public static int addListener2(RtcEnginePlusListener2 callback) {
        return mImpl.addListener2(callback);
    }
    public static int removeListener2(RtcEnginePlusListener2 callback) {
        return mImpl.removeListener2(callback);
    }

    /**
     * The handle comes back as a raw long, and this class neither checks nor frees it.
     */
    public static long getNativeHandle() {
        return mImpl.getNativeHandle();
    }

    public static int getConnectionState() {
        return mImpl.getConnectionState();
    }

    public static int setClientRole(int role) {
        return mImpl.setClientRole(role);
    }

    public static int setChannelProfile(int profile) {
        return mImpl.setChannelProfile(profile);
    }

    /**
     * All four strings are forwarded as given, null included; properties is one string rather than
     * a structured object.
     */
    public static int joinChannel(String channelId, String uid, String token, String properties) {
        return mImpl.joinChannel(channelId, uid, token, properties);
    }

    public static int leaveChannel() {
        return mImpl.leaveChannel();
    }

    public static int renewToken(String token) {
        return mImpl.renewToken(token);
    }

    public static String[] getLocalCameraIds() {
        return mImpl.getLocalCameraIds();
    }

    public static int enableVideo(boolean enable) {
        return mImpl.enableVideo(enable);
    }

    /**
     * Parameters named idOrNull accept a camera id or null. Null is passed through unchanged, and
     * what it selects is decided by the implementation.
     */
    public static int enableLocalVideo(String idOrNull, boolean enable) {
        return mImpl.enableLocalVideo(idOrNull, enable);
    }

    public static int setLocalVideoHD(String idOrNull) {
        return mImpl.setLocalVideoHD(idOrNull);
    }

    public static int switchCamera() {
        return mImpl.switchCamera();
    }

    public static Structs.OpenedCameraInfo[] getOpenedCameraInfos() {
        return mImpl.getOpenedCameraInfos();
    }

    public static int hookLocalVideoFrame(String idOrNull, boolean enable) {
        return mImpl.hookLocalVideoFrame(idOrNull, enable);
    }

    public static int setCameraFlipMode(String idOrNull, boolean flipX, boolean flipY) {
        return mImpl.setCameraFlipMode(idOrNull, flipX, flipY);
    }

    /**
     * The four float coordinates are forwarded without any range check.
     */
    public static int correctCameraKeystoning(String idOrNull, float fromX, float fromY, float toX, float toY) {
        return mImpl.correctCameraKeystoning(idOrNull, fromX, fromY, toX, toY);
    }

    public static int resetCameraKeystoning(String idOrNull) {
        return mImpl.resetCameraKeystoning(idOrNull);
    }

    /**
     * None of the four ints is validated here, orientationMode included.
     */
    public static int setVideoEncoderConfiguration(String idOrNull, int maxWidth, int maxHeight, int frameRate, int orientationMode) {
        return mImpl.setVideoEncoderConfiguration(idOrNull, maxWidth, maxHeight, frameRate, orientationMode);
    }

    /**
     * The same RtcSurfaceViewRenderer type serves local, remote and movie playback, and it is
     * handed over by reference.
     */
    public static int startPlayingLocalVideo(String idOrNull, RtcSurfaceViewRenderer renderer, int renderMode, int mirrorMode) {
        return mImpl.startPlayingLocalVideo(idOrNull, renderer, renderMode, mirrorMode);
    }

    public static int stopPlayingLocalVideo(String idOrNull) {
        return mImpl.stopPlayingLocalVideo(idOrNull);
    }

    public static int setLocalVideoRenderMode(String idOrNull, int renderMode) {
        return mImpl.setLocalVideoRenderMode(idOrNull, renderMode);
    }

    public static int setLocalVideoMirrorMode(String idOrNull, int mirrorMode) {
        return mImpl.setLocalVideoMirrorMode(idOrNull, mirrorMode);
    }

    /**
     * Remote video is addressed by a single stream id string, not by the uid and camera id pair
     * that muteRemoteVideoStream takes.
     */
    public static int startPlayingRemoteVideo(String streamId, RtcSurfaceViewRenderer renderer, int renderMode, int mirrorMode) {
        return mImpl.startPlayingRemoteVideo(streamId, renderer, renderMode, mirrorMode);
    }

    public static int stopPlayingRemoteVideo(String streamId) {
        return mImpl.stopPlayingRemoteVideo(streamId);
    }

    public static int setRemoteVideoRenderMode(String streamId, int renderMode) {
        return mImpl.setRemoteVideoRenderMode(streamId, renderMode);
    }

    public static int setRemoteVideoMirrorMode(String streamId, int mirrorMode) {
        return mImpl.setRemoteVideoMirrorMode(streamId, mirrorMode);
    }

    /**
     * The parameter is named cameraIdOrNull here but is forwarded exactly as idOrNull is
     * elsewhere.
     */
    public static int muteLocalVideoStream(String cameraIdOrNull, boolean mute) {
        return mImpl.muteLocalVideoStream(cameraIdOrNull, mute);
    }

    public static int muteRemoteVideoStream(String uid, String cameraId, boolean mute) {
        return mImpl.muteRemoteVideoStream(uid, cameraId, mute);
    }

    public static int muteAllRemoteVideoStreams(boolean mute) {
        return mImpl.muteAllRemoteVideoStreams(mute);
    }

    public static int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        return mImpl.setDefaultMuteAllRemoteVideoStreams(mute);
    }

    public static int enableAudio(boolean enable) {
        return mImpl.enableAudio(enable);
    }
    public static int enableLocalAudio(boolean enable) {
        return mImpl.enableLocalAudio(enable);
    }

    public static int muteLocalAudioStream(boolean mute) {
        return mImpl.muteLocalAudioStream(mute);
    }

    /**
     * Remote audio is muted by uid alone, with no camera id as remote video has.
     */
    public static int muteRemoteAudioStream(String uid, boolean mute) {
        return mImpl.muteRemoteAudioStream(uid, mute);
    }

    public static int muteAllRemoteAudioStreams(boolean mute) {
        return mImpl.muteAllRemoteAudioStreams(mute);
    }

    public static int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return mImpl.setDefaultMuteAllRemoteAudioStreams(mute);
    }

    public static int enableAudioVolumeIndication(int intervalInMS) {
        return mImpl.enableAudioVolumeIndication(intervalInMS);
    }

    public static int setEnableSpeakerphone(boolean enable) {
        return mImpl.setEnableSpeakerphone(enable);
    }

    public static boolean isSpeakerphoneEnabled() {
        return mImpl.isSpeakerphoneEnabled();
    }

    /**
     * publishStream, publishStreamTo and unpublishStream take a cameraIdOrNull, while
     * setPublishedStreamTo takes cameraId.
     */
    public static int publishStream(String cameraIdOrNull) {
        return mImpl.publishStream(cameraIdOrNull);
    }

    public static int publishStreamTo(String cameraIdOrNull, String to) {
        return mImpl.publishStreamTo(cameraIdOrNull, to);
    }

    public static int setPublishedStreamTo(String cameraId, String to) {
        return mImpl.setPublishedStreamTo(cameraId, to);
    }

    public static int unpublishStream(String cameraIdOrNull) {
        return mImpl.unpublishStream(cameraIdOrNull);
    }

    public static int subscribeStream(String streamId) {
        return mImpl.subscribeStream(streamId);
    }

    public static int unsubscribeStream(String streamId) {
        return mImpl.unsubscribeStream(streamId);
    }

    public static int setAutoSubscribe(boolean autoSubscribe) {
        return mImpl.setAutoSubscribe(autoSubscribe);
    }

    /**
     * Every inject-stream call is keyed on the url string; seek adds a long position and pause
     * adds a flag.
     */
    public static int addInjectStreamUrl(String url, String attributes) {
        return mImpl.addInjectStreamUrl(url, attributes);
    }

    public static int removeInjectStreamUrl(String url) {
        return mImpl.removeInjectStreamUrl(url);
    }

    public static int seekInjectStreamUrl(String url, long pos) {
        return mImpl.seekInjectStreamUrl(url, pos);
    }

    public static int pauseInjectStreamUrl(String url, boolean paused) {
        return mImpl.pauseInjectStreamUrl(url, paused);
    }

    /**
     * rendererOrNull may be null and is forwarded as such. The stop, pause, position and info
     * calls below also take mediaFile as their first argument.
     */
    public static int startPlayingMovie(String mediaFile, boolean toPublish, boolean cycle, boolean paused, RtcSurfaceViewRenderer rendererOrNull) {
        return mImpl.startPlayingMovie(mediaFile, toPublish, cycle, paused, rendererOrNull);
    }

    public static int stopPlayingMovie(String mediaFile) {
        return mImpl.stopPlayingMovie(mediaFile);
    }

    public static int pausePlayingMovie(String mediaFile, boolean paused) {
        return mImpl.pausePlayingMovie(mediaFile, paused);
    }

    public static int setMoviePosition(String mediaFile, long pos) {
        return mImpl.setMoviePosition(mediaFile, pos);
    }

    public static long getMovieCurrentPosition(String mediaFile) {
        return mImpl.getMovieCurrentPosition(mediaFile);
    }

    /**
     * The caller allocates the LocalMovieInfo and passes its reference. This method creates
     * nothing, so any fields set are set on the caller's own object.
     */
    public static int getMovieInfo(String mediaFile, Structs.LocalMovieInfo infoToBeFilled) {
        return mImpl.getMovieInfo(mediaFile, infoToBeFilled);
    }

    public static int preloadEffect(int soundId, String filePath) {
        return mImpl.preloadEffect(soundId, filePath);
    }

    public static int unloadEffect(int soundId) {
        return mImpl.unloadEffect(soundId);
    }

    /**
     * soundId is the same int key taken by preloadEffect, stopEffect, pauseEffect, resumeEffect
     * and setVolumeOfEffect. All seven arguments are forwarded in order.
     */
    public static int playEffect(int soundId, String filePath, int loopCount, int gain, boolean toPublish, long startTimeMS, long endTimeMS) {
        return mImpl.playEffect(soundId, filePath, loopCount, gain, toPublish, startTimeMS, endTimeMS);
    }

    public static int stopEffect(int soundId) {
        return mImpl.stopEffect(soundId);
    }

    public static int stopAllEffects() {
        return mImpl.stopAllEffects();
    }

    public static int pauseEffect(int soundId) {
        return mImpl.pauseEffect(soundId);
    }

    public static int pauseAllEffects() {
        return mImpl.pauseAllEffects();
    }

    public static int resumeEffect(int soundId) {
        return mImpl.resumeEffect(soundId);
    }

    public static int resumeAllEffects() {
        return mImpl.resumeAllEffects();
    }

    public static int getEffectsVolume() {
        return mImpl.getEffectsVolume();
    }

    public static int setEffectsVolume(int volume) {
        return mImpl.setEffectsVolume(volume);
    }

    public static int setVolumeOfEffect(int soundId, int volume) {
        return mImpl.setVolumeOfEffect(soundId, volume);
    }

    public static int addPublishStreamUrl(String url) {
        return mImpl.addPublishStreamUrl(url);
    }

    public static int removePublishStreamUrl(String url) {
        return mImpl.removePublishStreamUrl(url);
    }

    public static int setLiveTranscoding(Structs.LiveTranscoding transcoding) {
        return mImpl.setLiveTranscoding(transcoding);
    }

    public static int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration configuration) {
        return mImpl.startChannelMediaRelay(configuration);
    }

    public static int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration configuration) {
        return mImpl.updateChannelMediaRelay(configuration);
    }

    public static int stopChannelMediaRelay() {
        return mImpl.stopChannelMediaRelay();
    }

    public static int startEchoTest(int intervalInSeconds) {
        return mImpl.startEchoTest(intervalInSeconds);
    }

    public static int stopEchoTest() {
        return mImpl.stopEchoTest();
    }

    public static int startLastmileProbeTest(Structs.LastmileProbeConfig config) {
        return mImpl.startLastmileProbeTest(config);
    }

    public static int stopLastmileProbeTest() {
        return mImpl.stopLastmileProbeTest();
    }

    public static int startServerRecord() {
        return mImpl.startServerRecord();
    }

    public static int stopServerRecord() {
        return mImpl.stopServerRecord();
    }

    public static int pauseServerRecord() {
        return mImpl.pauseServerRecord();
    }

    public static int resumeServerRecord() {
        return mImpl.resumeServerRecord();
    }

    public static int setProperty(String uid, String tellWhom, String properties) {
        return mImpl.setProperty(uid, tellWhom, properties);
    }

    public static int sendChatMsg(String toId, String message, String extraData) {
        return mImpl.sendChatMsg(toId, message, extraData);
    }

    /**
     * Eight arguments pass straight through in the declared order. Six of them are Strings, so
     * swapping two still compiles, and only their position tells them apart.
     */
    public static int pubMsg(String msgId, String msgName, String toId, String data, String associatedUserId, String associatedMsgId, boolean save, String extendInfo) {
        return mImpl.pubMsg(msgId, msgName, toId, data, associatedUserId, associatedMsgId, save, extendInfo);
    }

    public static int delMsg(String msgId, String msgName, String toId, String data) {
        return mImpl.delMsg(msgId, msgName, toId, data);
    }

    public static int evictUser(String userId, int reason) {
        return mImpl.evictUser(userId, reason);
    }

    /**
     * Unlike most methods here, this one returns a String rather than an int.
     */
    public static String getSdkVersion() {
        return mImpl.getSdkVersion();
    }

    // for SDK logging
    public static int logMessage(int level, String logText, String sourceFilename, int sourceFileLine) {
        // sourceFilename and sourceFileLine come from the caller, not from the call stack, so they
        // record whatever the caller passes.
        return mImpl.logMessage(level, logText, sourceFilename, sourceFileLine);
    }

    // for SDK event tracking
    public static int eventReport(String eventInfo) {
        // eventInfo is one string forwarded as given, and any structure inside it is left to the
        // implementation.
        return mImpl.eventReport(eventInfo);
    }
}
