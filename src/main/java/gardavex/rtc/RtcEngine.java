/*
 * Static facade over an RTC engine. Every method forwards its arguments unchanged to one
 * RtcEngineImpl, created when the class loads, and returns its result, so callers never hold an
 * engine instance. The methods cover engine setup, channel membership, local and remote video,
 * audio, stream publishing and subscription, movie playback, channel media relay, signalling,
 * logging and event reporting. The int constants give the values the forwarding methods take for
 * roles, channel profiles, orientation, render and mirror modes and log levels, plus the
 * connection states.
 */
package gardavex.rtc;

import android.content.Context;

public class RtcEngine {

	/*********************** RtcEngine 初始化接口 *************************/

	public static int initEngine(Context context, RtcEngineListener listener, String configKeyValues,
			String appId) {
		// No checks are done here, so null arguments reach the implementation unchanged and the
		// int status comes straight from it.
		return mImpl.initEngine(context, listener, configKeyValues, appId);
	}

	public static int setListener(RtcEngineListener listener) {
		return mImpl.setListener(listener);
	}

	public static long getNativeHandle() {
		return mImpl.getNativeHandle();
	}
	
	/**
	 * The CONNECTION_STATE_ constants at the end of the class cover the values 1 to 5; none is
	 * defined for 0.
	 */
	public static int getConnectionState()
	{
		return mImpl.getConnectionState();
	}

	/*********************** RTC Channel Management *************************/

	// 设置用户角色（主播或观众）
	public static final int CLIENT_ROLE_BROADCASTER = 1;	///< 主播
	/**
	 * The role values are 1 and 2, with no constant for 0, so a zero-based role index does not map
	 * onto them.
	 */
	public static final int CLIENT_ROLE_AUDIENCE = 2;		///< 观众

	public static int setClientRole(int roleType) {
		return mImpl.setClientRole(roleType);
	}

	// 设置频道profile，可以选择通信或直播等不同的模式
	public static final int CHANNEL_PROFILE_COMMUNICATION = 0; ///< 通信场景
	/**
	 * The profile values start at 0 for communication, unlike the roles above, which start at 1.
	 */
	public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1; ///< 直播场景

	public static int setChannelProfile(final int profile) {
		return mImpl.setChannelProfile(profile);
	}

    // 加入频道
	public static int joinChannel(String channelId, String uid, String token, String properties) {
		// All four arguments are strings and are forwarded unchanged, including the properties
		// string, which this class does not parse.
		return mImpl.joinChannel(channelId, uid, token, properties);
	}

    // 离开频道
	public static int leaveChannel() {
		return mImpl.leaveChannel();
	}

	public static int renewToken(String token)
	{
		return mImpl.renewToken(token);
	}


    /*********************** RTC Video ************************/

    // Video enabled/disabled (both)
	public static int enableVideo(boolean enable) {
		// enableVideo takes a single switch, and enableLocalVideo below takes a separate flag
		// limited by its name to the local side.
		return mImpl.enableVideo(enable);
	}
	public static int enableLocalVideo(final boolean enable) {
		return mImpl.enableLocalVideo(enable);
	}

    // Video encoder configuration
    public static final int ORIENTATION_MODE_ADAPTIVE = 0;
    /**
     * These values are the orientationMode argument of setVideoEncoderConfiguration: 0 adaptive, 1
     * landscape, 2 portrait.
     */
    public static final int ORIENTATION_MODE_FIXED_LANDSCAPE = 1;	// 横屏
    public static final int ORIENTATION_MODE_FIXED_PORTRAIT = 2;	// 竖屏

	public static int setVideoEncoderConfiguration(int maxWidth, int maxHeight, int maxFps, int orientationMode) {
		return mImpl.setVideoEncoderConfiguration(maxWidth, maxHeight, maxFps, orientationMode);
	}

	// Local preview
    public static final int RENDER_MODE_HIDDEN = 1;
    /**
     * Render modes start at 1, so 0 is not one of the defined modes.
     */
    public static final int RENDER_MODE_FIT = 2;
    /**
     * Mirror values are inverted against a boolean reading: enabled is 1 and disabled is 2, so
     * passing 0 to mean off does not match either constant.
     */
    public static final int VIDEO_MIRROR_MODE_DISABLED = 2;
	public static final int VIDEO_MIRROR_MODE_ENABLED = 1;

	public static int setLocalVideoHD(){
		return mImpl.setLocalVideoHD();
	}

	public static int switchCamera() {
		return mImpl.switchCamera();
	}

	public static int setCameraFlipMode(final boolean dir_x, final boolean dir_y)
	{
		// The two booleans set flipping on the x and y axes independently.
		return mImpl.setCameraFlipMode(dir_x, dir_y);
	}

	public static int correctCameraKeystoning(final float fromX, final float fromY,
										final float toX, final float toY) {
		// Takes a source point and a target point as floats; resetCameraKeystoning below takes no
		// arguments.
		return mImpl.correctCameraKeystoning(fromX, fromY, toX, toY);
	}

	public static int resetCameraKeystoning() {
		return mImpl.resetCameraKeystoning();
	}

	public static int startPlayingLocalVideo(final RtcSurfaceViewRenderer view,
									   final int renderMode, final int mirrorMode) {
		// renderMode and mirrorMode take the RENDER_MODE_ and VIDEO_MIRROR_MODE_ constants above.
		return mImpl.startPlayingLocalVideo(view, renderMode, mirrorMode);
	}

	public static int stopPlayingLocalVideo() {
		return mImpl.stopPlayingLocalVideo();
	}

	public static int setLocalVideoRenderMode(final int renderMode) {
		return mImpl.setLocalVideoRenderMode(renderMode);
	}
	
	public static int setLocalVideoMirrorMode(final int mirrorMode) {
		return mImpl.setLocalVideoMirrorMode(mirrorMode);
	}

	// Remote video display
	public static int startPlayingRemoteVideo(final String peerId, int streamType,
									   final RtcSurfaceViewRenderer view, final int renderMode, final int mirrorMode) {
		// Remote calls are keyed by peerId together with streamType; this class defines no
		// constants for streamType.
		return mImpl.startPlayingRemoteVideo(peerId, streamType, view, renderMode, mirrorMode);
	}

	public static int stopPlayingRemoteVideo(final String peerId, int streamType) {
		return mImpl.stopPlayingRemoteVideo(peerId, streamType);
	}

	public static int setRemoteVideoRenderMode(final String peerId, int streamType, final int renderMode) {
		return mImpl.setRemoteVideoRenderMode(peerId, streamType, renderMode);
	}

	public static int setRemoteVideoMirrorMode(final String peerId, int streamType, final int mirrorMode) {
		return mImpl.setRemoteVideoMirrorMode(peerId, streamType, mirrorMode);
	}

    // Mute video
	public static int muteLocalVideoStream(final boolean mute) {
		// The mute calls come in local, per-peer, all-remote and default-for-all forms, each
		// taking one boolean.
		return mImpl.muteLocalVideoStream(mute);
	}

	public static int muteRemoteVideoStream(final String peerId, final boolean muted) {
		return mImpl.muteRemoteVideoStream(peerId, muted);
	}

	public static int muteAllRemoteVideoStreams(final boolean mute) {
		return mImpl.muteAllRemoteVideoStreams(mute);
	}

	public static int setDefaultMuteAllRemoteVideoStreams(final boolean muted) {
		return mImpl.setDefaultMuteAllRemoteVideoStreams(muted);
	}


    /*********************** RTC Audio ***********************/

    // Audio enabled/disabled (both)
	public static int enableAudio(final boolean enable) {
		return mImpl.enableAudio(enable);
	}

	public static int enableLocalAudio(final boolean enable) {
		return mImpl.enableLocalAudio(enable);
	}
	
	public static int enableAudioVolumeIndication(final int interval) {
		// The interval is forwarded as an int and is not checked here.
		return mImpl.enableAudioVolumeIndication(interval);
	}

	public static int setEnableSpeakerphone(boolean enabled) {
		return mImpl.setEnableSpeakerphone(enabled);
	}

    public static boolean isSpeakerphoneEnabled() {
	    return mImpl.isSpeakerphoneEnabled();
    }

	public static int muteLocalAudioStream(final boolean mute) {
		return mImpl.muteLocalAudioStream(mute);
	}

	public static int muteRemoteAudioStream(final String peerId, final boolean muted) {
		return mImpl.muteRemoteAudioStream(peerId, muted);
	}

	public static int muteAllRemoteAudioStreams(final boolean mute) {
		return mImpl.muteAllRemoteAudioStreams(mute);
	}

	public static int setDefaultMuteAllRemoteAudioStreams(final boolean muted) {
		return mImpl.setDefaultMuteAllRemoteAudioStreams(muted);
	}

	/*********************** RTC Stream *************************/

	public static int publishStream() {
		// publishStream and unpublishStream take no arguments, while subscribe and unsubscribe
		// name a peer and a stream type.
		return mImpl.publishStream();
	}

	public static int unpublishStream() {
		return mImpl.unpublishStream();
	}

	public static int subscribeStream(final String peerId, int streamType) {
		return mImpl.subscribeStream(peerId, streamType);
	}

	public static int unsubscribeStream(final String peerId, int streamType) {
		return mImpl.unsubscribeStream(peerId, streamType);
	}

	public static int setAutoSubscribe(final boolean autoSubs) {
		return mImpl.setAutoSubscribe(autoSubs);
	}

    /*********************** RTC Movie *************************/

	public static int startPlayingMovie(final String movieFile, final boolean toPublish, final boolean repeat,
			final boolean paused) {
		// Movie calls are keyed by the movieFile string, so stop, pause and seek must pass the
		// same string that started playback.
		return mImpl.startPlayingMovie(movieFile, toPublish, repeat, paused);
	}

	public static int stopPlayingMovie(final String movieFile) {
		return mImpl.stopPlayingMovie(movieFile);
	}

	public static int pausePlayingMovie(final String movieFile, final boolean pause) {
		return mImpl.pausePlayingMovie(movieFile, pause);
	}

	public static int setMoviePosition(final String movieFile, final long currentPositionMs) {
		// Positions are longs in milliseconds, as the parameter name states, for both setting and
		// reading.
		return mImpl.setMoviePosition(movieFile, currentPositionMs);
	}

	public static long getMovieCurrentPosition(final String movieFile) {
		return mImpl.getMovieCurrentPosition(movieFile);
	}

	public static int getMovieInfo(final String movieFile, Structs.LocalMovieInfo outInfo) {
		// Fills the caller's outInfo object instead of returning the info; the int return is only
		// a status.
		return mImpl.getMovieInfo(movieFile, outInfo);
	}
    /*********************** RTC Channel Relay  *************************/

	public static int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration relayConfig) {
		// Start and update take a relay configuration, while stop takes none.
		return mImpl.startChannelMediaRelay(relayConfig);
	}

	public static int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration relayConfig) {
		return mImpl.updateChannelMediaRelay(relayConfig);
	}

	public static int stopChannelMediaRelay() {
		return mImpl.stopChannelMediaRelay();
	}

    /*********************** RTC Signalling *************************/
	public static int setProperty(final String uid, final String tellWhom, final String properties) {
		// tellWhom selects who receives the property change for uid.
		return mImpl.setProperty(uid, tellWhom, properties);
	}

	public static int sendChatMsg(final String toId, final String message, final String extraData) {
		return mImpl.sendChatMsg(toId, message, extraData);
	}

	public static int pubMsg(final String msgId,
							 final String msgName,
							 final String toId,
							 final String data,
							 final String associatedUserId,
							 final String associatedMsgId,
							 final boolean save,
							 final String extendInfo) {
		// delMsg below takes the same first four arguments as pubMsg, with no save or association
		// fields.
		return mImpl.pubMsg(msgId, msgName, toId,
				data, associatedUserId, associatedMsgId, save, extendInfo);
	}

	public static int delMsg(final String msgId,
							 final String msgName,
							 final String toId,
							 final String data) {
		return mImpl.delMsg(msgId, msgName, toId, data);
	}

	public static int evictUser(final String uid, final int reason) {
		return mImpl.evictUser(uid, reason);
	}

	/*********************** RTC Utility *************************/
	public static String getSdkVersion() {
		return mImpl.getSdkVersion();
	}

	/*********************** RTC log  *************************/
	public static final int SDK_LOG_ALL = 0;
	/**
	 * Log levels rise from SDK_LOG_ALL at 0 to SDK_LOG_NONE at 5. logMessage also takes the source
	 * file name and line, which are forwarded as given.
	 */
	public static final int SDK_LOG_DEBUG = 1;
	public static final int SDK_LOG_INFO = 2;
	public static final int SDK_LOG_WARNING = 3;
	public static final int SDK_LOG_ERROR = 4;
	public static final int SDK_LOG_NONE = 5;

	public static int logMessage(int level, final String logText, final String srcFileName, final int srcFileLine) {
		return mImpl.logMessage(level, logText, srcFileName, srcFileLine);
	}

	/*********************** RTC statics  *************************/
	public static int eventReport(String eventData) {
		// The event data is a single string forwarded unchanged.
		return mImpl.eventReport(eventData);
	}

	/*********************** RTC Engine Impl 变量 *************************/
	private static final RtcEngineImpl mImpl = new RtcEngineImpl();
	/**
	 * Connection state values run from 1 to 5, starting at disconnected.
	 */
	public static final int CONNECTION_STATE_DISCONNECTED = 1;
	public static final int CONNECTION_STATE_CONNECTING = 2;
	public static final int CONNECTION_STATE_CONNECTED = 3;
	public static final int CONNECTION_STATE_RECONNECTING = 4;
	public static final int CONNECTION_STATE_FAILED = 5;
}
