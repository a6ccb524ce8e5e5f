/*
 * Java side of a real-time audio and video engine. Many public methods check that they run on the
 * main thread, log the call through the native logger and forward it to a JNI method, while this
 * class itself owns the camera capturers, the audio manager and the surface renderers. initEngine
 * or initEngine2 must succeed first: it stores the context and the listener proxy, and many
 * methods test mContext before doing anything. Captured camera frames go through the observer
 * callbacks to native code along with the camera's publishing flag, and native code hands local,
 * remote and movie frames back through the YUV listener methods, which look up a renderer in maps
 * guarded by two locks. Two main-looper runnables reopen cameras in the background, and live
 * transcoding and channel relay settings are turned into JSON strings by hand before crossing to
 * native code.
 */
package gardavex.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.chwebrtc.ContextUtils;
import org.chwebrtc.Logging;
import org.chwebrtc.ThreadUtils;
import org.chwebrtc.VideoFrame;
import org.chwebrtc.voiceengine.WebRtcAudioRecord;
import org.chwebrtc.voiceengine.WebRtcAudioUtils;

/**
 * One object serves as capturer observer, frame listener and audio sample callback. It is passed
 * to RtcVideoManager.create in initVideoDevice, given to nativeInitEngine as the YUV listener, and
 * registered with WebRtcAudioRecord in initAudioDevice.
 */
public class RtcEnginePlusImpl implements RtcVideoCapturer.RtcCapturerObserver, RtcEnginePlusYuvListener,
		WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback {
	private static final String TAG = "RtcEnginePlusImpl";
	/**
	 * getSdkVersion returns this string as it stands, and logDeviceInfo puts it in front of the
	 * app's version name.
	 */
	private static final String SDK_VER = "3.3.23 Plus";
	private static final String FILE_NAME_DEFAULT = "RtcEnginePlusImpl.java";

	/**
	 * This is non-null only after initEngine or initEngine2 succeeds, because a failed native init
	 * sets it back to null. Many methods return -1, null or false while it is null.
	 */
	private Context mContext;
	/**
	 * This is created together with mContext in the init methods, so code that has already checked
	 * mContext calls it directly.
	 */
	private RtcEnginePlusListenerProxy mProxy;
	/**
	 * initVideoDevice creates this once. Its presence also stops a second initialization and a
	 * second monitor chain from starting.
	 */
	private RtcVideoManager mVdm;
	/**
	 * initAudioDevice creates this, and leaveChannel stops and clears it. Between leaveChannel and
	 * the next initEngine, the audio routing methods return -1 or false.
	 */
	private AppRTCAudioManager mAdm;

	/**
	 * Both init paths set this as WebRTC's default sample rate before native init.
	 */
	private static final int AUDIO_SAMPLE_RATE = 16000;
	/**
	 * These are the starting capture and encoder size of every LocalVideoInfo.
	 */
	private static final int DEFAULT_SD_W = 320;
	private static final int DEFAULT_SD_H = 240;
	/**
	 * setLocalVideoHD raises the capture size to at least this pair, measured by pixel area.
	 */
	private static final int DEFAULT_HD_W = 1280;
	private static final int DEFAULT_HD_H = 720;
	/**
	 * Both delays are in milliseconds. The first is the period of the MonitorCameras chain; the
	 * second is the wait before a RestartCamera run after a capture error.
	 */
	private static final int MONITOR_DELAY_MS = 3000;
	private static final int RESTART_DELAY_MS = 3000;
	private static final String CAMERA_PERMISSIONS = Manifest.permission.CAMERA;
	private static final String MIC_PERMISSIONS = Manifest.permission.RECORD_AUDIO;
	/**
	 * The handler is bound to the main looper, so the monitor and restart runnables run on the
	 * same thread as the API methods. That is why they read and write the per-camera map without
	 * taking mLocalInfoLock.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds the state of one camera. initVideoDevice creates one per default source id, and none
	 * is removed afterwards.
	 */
	private static final class LocalVideoInfo {
		/**
		 * Records whether the app last asked for this camera to be on. MonitorCameras uses it to
		 * retry creating a capturer that enableLocalVideo could not create.
		 */
		private boolean toOpenCapturer = false;
		private RtcVideoCapturer capturer;
		/**
		 * The resolution requested from the capturer. It only grows: setVideoEncoderConfiguration
		 * raises it to at least the encoder maximum, and setLocalVideoHD to at least 1280x720.
		 */
		private int capWidth = DEFAULT_SD_W;
		private int capHeight = DEFAULT_SD_H;
		/**
		 * The encoder limits that native code last accepted in setVideoEncoderConfiguration, after
		 * the orientation swap. maxOutFps is also the frame rate every capturer start uses.
		 */
		private int maxOutWidth = DEFAULT_SD_W;
		private int maxOutHeight = DEFAULT_SD_H;
		private int maxOutFps = 10;
		private int orientationMode = 0;
		/**
		 * These flags are written on the main thread and read by the frame callbacks. publishing
		 * is sent with every pushed frame, and hooking decides whether local frames are passed on
		 * to the listener.
		 */
		private volatile boolean publishing = false;
		private volatile boolean hooking = false;
		/**
		 * The local preview target. It is replaced and cleared under mLocalInfoLock because
		 * onLocalVideoFrame reads it under that lock.
		 */
		private RtcSurfaceViewRenderer renderer;
		/**
		 * A frame counter and the time of the last log in milliseconds since boot, used for the
		 * periodic frame log in onCapturerFrame.
		 */
		private volatile long totalFrames = 0;
		private volatile long logFrameTick = 0;
	}
	/**
	 * Keyed by camera id. Only ids from getDefaultSourceIds get an entry, so an id the manager
	 * accepts but did not list there still makes the camera methods return -1.
	 */
	private final Map<String, LocalVideoInfo> mId2LocalInfo = new HashMap<>();
	/**
	 * Guards the renderer field and the frame counters that the frame callbacks read, so each
	 * callback sees a consistent snapshot of one camera.
	 */
	private final Object mLocalInfoLock = new Object();

	/**
	 * Holds the renderers for remote streams and for movies, keyed by stream id or by media file
	 * path. onRemoteVideoFrame and onMovieFrame both read this one map.
	 */
	private final Map<String, RtcSurfaceViewRenderer> mId2RemoteRenderer = new HashMap<>();
	/**
	 * Every put and remove, and every callback-side get, takes this lock. The plain gets made on
	 * the main thread do not.
	 */
	private final Object mRemoteRenderLock = new Object();

	/**
	 * Media files started through startPlayingMovie and not yet stopped, so that leaveChannel can
	 * stop each of them.
	 */
	private final Set<String> mLocalMovies = new HashSet<>();

	/**
	 * When true, switchCamera returns -1 and MonitorCameras stops without posting itself again.
	 */
	private boolean mEnableMultiCamera = false;

	/**
	 * The number of seconds between frame-count log lines, for both the video and the audio
	 * callbacks.
	 */
	private static final int LOG_FRAME_INTERVAL = 30;

	/**
	 * A single instance that posts itself again at the end of each run. initVideoDevice posts it
	 * the first time.
	 */
	private final MonitorCameras mMonitor = new MonitorCameras();

	static {
		// Loads the JNI library when the class is initialized, before any native method below can
		// be called.
		System.loadLibrary("gardavex_rtc_jni");
	}

	/**
	 * The counter and last log time for the audio callback. They change only inside the
	 * synchronized onWebRtcAudioRecordSamplesReady.
	 */
	private volatile long mTotalFrames = 0;
	private volatile long mLogFrameTick = 0;

	private final String kMediaAudio;
	private final String kMediaAudioAndVideo;
	private final String kMediaOfflineMovie;
	private final String kMediaScreen;
	private final String kMediaOnlineMovie;

	/**
	 * Only fills in the media type name fields. No engine or device work happens until initEngine
	 * or initEngine2.
	 */
	public RtcEnginePlusImpl() {
		kMediaAudio = "audio";
		kMediaAudioAndVideo = "video";
		kMediaOfflineMovie = "file";
		kMediaScreen = "screen";
		kMediaOnlineMovie = "media";
	}

	/**
	 * Creates the video manager and the per-camera state once. It returns early without a context
	 * or when mVdm already exists, so repeated initEngine calls do nothing here.
	 */
	private void initVideoDevice(boolean enableMultiCamera) {
		if (mContext == null || mVdm != null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] initVideoDevice(), enableMultiCamera=" + enableMultiCamera,
				FILE_NAME_DEFAULT, 0);
		// The manager is created before the permission check, so a default source id exists for
		// the error report even without camera permission, and the per-camera map below still gets
		// filled.
		mVdm = RtcVideoManager.create(mContext, this, enableMultiCamera);
		mEnableMultiCamera = enableMultiCamera;

		{
			// A missing camera permission and a failed mVdm.init are both reported to the listener
			// as local video state changes on the default source. Neither one stops the setup that
			// follows.
			if (mContext.checkCallingOrSelfPermission(CAMERA_PERMISSIONS) !=
					PackageManager.PERMISSION_GRANTED) {
				logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] initVideoDevice(), Failed to check camera permissions",
						FILE_NAME_DEFAULT, 0);
				Logging.e(TAG, "Failed to check camera permissions");
				mProxy.onLocalVideoStateChanged(mVdm.getDefaultSourceId(), 3, 2);
			} else {
				if (!mVdm.init()) {
					logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] initVideoDevice(), mVdm.init() failed",
							FILE_NAME_DEFAULT, 0);
					mProxy.onLocalVideoStateChanged(mVdm.getDefaultSourceId(), 3, 1);
				}
			}
		}

		// Creates one LocalVideoInfo per default source id. These are the only cameras the camera
		// methods can act on.
		String[] cameraIds = mVdm.getDefaultSourceIds();
		for (String id : cameraIds) {
			mId2LocalInfo.put(id, new LocalVideoInfo());
		}

		// Native code learns the mode before the first monitor run is posted. Thanks to the mVdm
		// guard above, this happens once per engine.
		nativeEnableMultiCamera(enableMultiCamera);
		mHandler.postDelayed(mMonitor, MONITOR_DELAY_MS);
	}

	/**
	 * Creates and starts the audio manager. This happens once after init, and again after
	 * leaveChannel has cleared it. It also registers this object for recorded-sample
	 * notifications.
	 */
	private void initAudioDevice() {
		if (mContext == null || mAdm != null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] initAudioDevice()",
				FILE_NAME_DEFAULT, 0);

		{
			// A missing microphone permission is reported to the listener, but the manager is
			// still created and started below.
			if (mContext.checkCallingOrSelfPermission(MIC_PERMISSIONS) !=
					PackageManager.PERMISSION_GRANTED) {
				logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] initAudioDevice(), Failed to check mic permissions",
						FILE_NAME_DEFAULT, 0);
				Logging.e(TAG, "Failed to check mic permissions");
				mProxy.onLocalAudioStateChanged(3, 2);
			}
		}

		mAdm = AppRTCAudioManager.create(mContext);
		mAdm.start(null);

		// From here on, recorded audio triggers onWebRtcAudioRecordSamplesReady.
		WebRtcAudioRecord.setOnAudioSamplesReady(this);
	}

	/**
	 * Collects platform, SDK and app version, OS release, device model and CPU description, logs a
	 * summary, and passes the fields one by one to native code.
	 */
	private void logDeviceInfo() {
		Context context = mContext;
		if (context == null) {
			return;
		}

		String pkgVerName = "";
		// If the package lookup fails, the version name stays empty and only the stack trace is
		// printed. The device info is still sent.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			pkgVerName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String platform = "Android";
		// For example, an app versionName of V gives "3.3.23 Plus (UI V)".
		String version = SDK_VER + " (UI " + pkgVerName + ")";
		String osVersion = "Android " + Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL;
		// The hardware name and the primary ABI, joined by a dash.
		String cpuType = Build.HARDWARE + "-" + Build.CPU_ABI;
		String info = "setDeviceInfo(), ";
		info += version;
		info += " on ";
		info += osVersion;
		info += " with ";
		info += cpuType;
		Logging.d(TAG, info);
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] logDeviceInfo(), info=" + info,
				FILE_NAME_DEFAULT, 0);
		nativeSetDeviceInfo(platform, version, osVersion, deviceModel, cpuType);
	}

	/**
	 * The main entry point; it also brings up the video and audio devices. It returns -1 on a null
	 * context or listener, or when native init fails, and 0 otherwise. On an engine that is
	 * already initialized, it only replaces the listener and creates any device that is missing.
	 * That is how devices get set up after initEngine2 or after leaveChannel.
	 */
	public int initEngine(Context context, RtcEnginePlusListener listener, String configs, String appId,
						  boolean enableMultiCamera) {
		ThreadUtils.checkIsOnMainThread();

		if (context == null || listener == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] initEngine(), enableMultiCamera=" + enableMultiCamera,
				FILE_NAME_DEFAULT, 0);
		// This second-call path skips native init entirely. The two device methods return at once
		// for any device that already exists.
		if (mContext != null) {
			mProxy.setListener(listener);
			initVideoDevice(enableMultiCamera);
			initAudioDevice();
			return 0;
		}

		// Context utilities, the sample rate and mContext are all set before native init. On
		// failure, mContext and mProxy are rolled back so that a later call retries the whole
		// setup.
		ContextUtils.initialize(context);
		WebRtcAudioUtils.setDefaultSampleRateHz(AUDIO_SAMPLE_RATE);
		mContext = context;

		mProxy = new RtcEnginePlusListenerProxy(listener);
		if (nativeInitEngine(mProxy, this, configs, appId) != 0) {
			logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] initEngine(), nativeInitEngine() failed",
					FILE_NAME_DEFAULT, 0);
			mContext = null;
			mProxy = null;
			return -1;
		}

		// Runs only once native init has succeeded, because it calls into native code.
		logDeviceInfo();
		initVideoDevice(enableMultiCamera);
		initAudioDevice();
		return 0;
	}

	/**
	 * Replaces the primary listener on the existing proxy. It returns -1 before initialization
	 * because there is no proxy yet.
	 */
	public int setListener(RtcEnginePlusListener listener) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null) {
			return -1;
		}

		mProxy.setListener(listener);
		return 0;
	}

	/**
	 * Works like initEngine but registers a secondary listener and creates no camera or audio
	 * devices; a later initEngine call on the initialized engine creates them. On an engine that
	 * is already initialized, it only adds the listener.
	 */
	public int initEngine2(Context context, RtcEnginePlusListener2 listener2, String configs, String appId) {
		ThreadUtils.checkIsOnMainThread();

		if (context == null || listener2 == null) {
			return -1;
		}

		if (mContext != null) {
			mProxy.addListener2(listener2);
			return 0;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] initEngine2()",
				FILE_NAME_DEFAULT, 0);
		ContextUtils.initialize(context);
		WebRtcAudioUtils.setDefaultSampleRateHz(AUDIO_SAMPLE_RATE);
		mContext = context;

		mProxy = new RtcEnginePlusListenerProxy(listener2);
		if (nativeInitEngine(mProxy, this, configs, appId) != 0) {
			logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] initEngine2(), nativeInitEngine() failed",
					FILE_NAME_DEFAULT, 0);
			mContext = null;
			mProxy = null;
			return -1;
		}

		logDeviceInfo();
		return 0;
	}

	/**
	 * Adds a secondary listener to the proxy. How a duplicate is handled is up to the proxy.
	 */
	public int addListener2(RtcEnginePlusListener2 listener2) {
		ThreadUtils.checkIsOnMainThread();

		if (listener2 == null || mContext == null) {
			return -1;
		}

		mProxy.addListener2(listener2);
		return 0;
	}

	/**
	 * Removes a secondary listener from the proxy. It returns -1 for a null listener or before
	 * initialization.
	 */
	public int removeListener2(RtcEnginePlusListener2 listener2) {
		ThreadUtils.checkIsOnMainThread();

		if (listener2 == null || mContext == null) {
			return -1;
		}

		mProxy.removeListener2(listener2);
		return 0;
	}

	/**
	 * Returns the value native code exposes, without checking that the engine is initialized.
	 */
	public long getNativeHandle() {
		ThreadUtils.checkIsOnMainThread();

		return nativeGetNativeHandle();
	}

	public int getConnectionState() {
		ThreadUtils.checkIsOnMainThread();

		return nativeGetConnectionState();
	}

	/**
	 * These pass-through calls do not check mContext. Whatever native code returns is the result.
	 */
	public int setClientRole(int role) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setClientRole(), role=" + role,
				FILE_NAME_DEFAULT, 0);
		return nativeSetClientRole(role);
	}

	public int setChannelProfile(int profile) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setChannelProfile(), profile=" + profile,
				FILE_NAME_DEFAULT, 0);
		return nativeSetChannelProfile(profile);
	}

	/**
	 * Logs the channel and user ids but neither the token nor the properties, then forwards the
	 * call.
	 */
	public int joinChannel(String channelId, String uid, String token, String properties) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] joinChannel(), channelId=" + channelId + ", uid=" + uid,
				FILE_NAME_DEFAULT, 0);
		return nativeJoinChannel(channelId, uid, token, properties);
	}

	/**
	 * Tears down playback on the Java side before telling native code. It clears every publishing
	 * flag, stops every remote and movie renderer and every local movie, and stops the audio
	 * manager. Camera capturers and local preview renderers are left as they are.
	 */
	public int leaveChannel() {
		ThreadUtils.checkIsOnMainThread();

		// Frames captured after this point are pushed with publishing=false until publishStream is
		// called again.
		for (Map.Entry<String, LocalVideoInfo> entry : mId2LocalInfo.entrySet()) {
			LocalVideoInfo info = entry.getValue();
			info.publishing = false;
		}

		// The entries are copied first because stopPlayingRemoteVideo removes them from
		// mId2RemoteRenderer. Removing from the live map while iterating it would throw
		// ConcurrentModificationException. The copy also holds renderers keyed by movie file path,
		// so those are released here too.
		Map<String, RtcSurfaceViewRenderer> id2RemoteRenderer = new HashMap<>();

		for (Map.Entry<String, RtcSurfaceViewRenderer> entry : mId2RemoteRenderer.entrySet()) {
			id2RemoteRenderer.put(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, RtcSurfaceViewRenderer> entry : id2RemoteRenderer.entrySet()) {
			String streamId = entry.getKey();

			stopPlayingRemoteVideo(streamId);
		}

		// The movie set is copied for the same reason, since stopPlayingMovie removes from it. The
		// movie renderers were already released by the loop above, so stopPlayingMovie here only
		// drops the set entry and calls nativeStopPlayingMovie.
		Set<String> localMovies = new HashSet<>();

		for (String movie : mLocalMovies) {
			localMovies.add(movie);
		}
		for (String movie : localMovies) {
			stopPlayingMovie(movie);
		}
		// The device's audio mode and routing are given back; the next initEngine starts a new
		// audio manager.
		if (mAdm != null) {
			mAdm.stop();
			mAdm = null;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] leaveChannel()",
				FILE_NAME_DEFAULT, 0);
		return nativeLeaveChannel();
	}

	/**
	 * The token is passed to native code but not written to the log.
	 */
	public int renewToken(String token) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] renewToken()",
				FILE_NAME_DEFAULT, 0);
		return nativeRenewToken(token);
	}

	/**
	 * Returns the manager's online source ids, which may differ from the default ids that have
	 * LocalVideoInfo entries. Only the count is logged.
	 */
	public String[] getLocalCameraIds() {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return null;
		}

		String[] cameraIds = mVdm.getOnlineSourceIds();
		if (cameraIds != null) {
			logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] getLocalCameraIds(), cameraIds=" + cameraIds.length,
					FILE_NAME_DEFAULT, 0);
		} else {
			logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] getLocalCameraIds(), cameraIds=null",
					FILE_NAME_DEFAULT, 0);
		}
		return cameraIds;
	}

	/**
	 * Forwarded to native code without checking mContext.
	 */
	public int enableVideo(boolean enabled) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] enableVideo(), enable=" + enabled,
				FILE_NAME_DEFAULT, 0);
		return nativeEnableVideo(enabled);
	}

	/**
	 * Resolves the camera id the same way as the other camera methods: an id the manager rejects
	 * falls back to the default source id, and an id with no entry gives -1.
	 */
	public int enableLocalVideo(String cameraId, boolean enable) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] enableLocalVideo(), cameraId=" + cameraId + ", enable=" + enable,
				FILE_NAME_DEFAULT, 0);
		// Stored before the capturer work, so MonitorCameras can retry when createCapturer returns
		// null.
		info.toOpenCapturer = enable;
		if (enable) {
			// An existing capturer is reused. Either way, it is started with the current capture
			// size and encoder frame rate.
			if (info.capturer == null) {
				info.capturer = mVdm.createCapturer(cameraId);
			}
			if (info.capturer != null) {
				info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
			}
		} else {
			// Disabling disposes of the capturer instead of pausing it, so the next enable creates
			// a new one. The stopped state is reported to the listener straight away.
			if (info.capturer != null) {
				info.capturer.stop();
				info.capturer.dispose();
				info.capturer = null;
			}
			mProxy.onLocalVideoStateChanged(cameraId, 0, 0);
		}
		// Native code is told in both cases, and its result is returned even if no capturer could
		// be created.
		return nativeEnableLocalVideo(cameraId, enable);
	}

	/**
	 * Raises the capture size and never lowers it. Example: a 320x240 capture (76800 px) is below
	 * 1280x720 (921600 px), so it becomes 1280x720. If the encoder maximum is 1920x1080 (2073600
	 * px), the second check raises it again, to 1920x1080.
	 */
	public int setLocalVideoHD(String cameraId) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setLocalVideoHD()[[[, cameraId=" + cameraId + ", "
						+ info.capWidth + "*" + info.capHeight,
				FILE_NAME_DEFAULT, 0);
		// The comparisons use pixel area, so a portrait 720x1280 already counts as HD and is left
		// unchanged.
		if (info.capWidth * info.capHeight < DEFAULT_HD_W * DEFAULT_HD_H) {
			info.capWidth = DEFAULT_HD_W;
			info.capHeight = DEFAULT_HD_H;
		}
		if (info.capWidth * info.capHeight < info.maxOutWidth * info.maxOutHeight) {
			info.capWidth = info.maxOutWidth;
			info.capHeight = info.maxOutHeight;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setLocalVideoHD()]]], cameraId=" + cameraId + ", "
						+ info.capWidth + "*" + info.capHeight,
				FILE_NAME_DEFAULT, 0);

		// A running capturer is restarted so the new size takes effect. With no capturer, the size
		// is used at the next start.
		if (info.capturer != null) {
			info.capturer.stop();
			info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
		}
		return 0;
	}

	/**
	 * Works only in single-camera mode. It returns -1 when multi-camera is on, or when the default
	 * camera has no entry or no open capturer. Otherwise it asks the default capturer to switch.
	 */
	public int switchCamera() {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (mEnableMultiCamera) {
			return -1;
		}

		String cameraId = mVdm.getDefaultSourceId();

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null || info.capturer == null) {
			return -1;
		}

		info.capturer.switchCamera();
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] switchCamera()",
				FILE_NAME_DEFAULT, 0);
		return 0;
	}

	/**
	 * Makes two passes over the map: the first counts open capturers to size the array, the second
	 * fills it. The map does not change between the passes on the main thread, so the count
	 * matches. It returns null rather than an empty array when no camera is open.
	 */
	public Structs.OpenedCameraInfo[] getOpenedCameraInfos() {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return null;
		}

		int count = 0;
		for (Map.Entry<String, LocalVideoInfo> entry : mId2LocalInfo.entrySet()) {
			LocalVideoInfo info = entry.getValue();
			if (info.capturer != null) {
				++count;
			}
		}

		if (count == 0) {
			return null;
		}

		Structs.OpenedCameraInfo[] cameraInfos = new Structs.OpenedCameraInfo[count];
		count = 0;
		for (Map.Entry<String, LocalVideoInfo> entry : mId2LocalInfo.entrySet()) {
			String id = entry.getKey();
			LocalVideoInfo info = entry.getValue();
			if (info.capturer == null) {
				continue;
			}

			Structs.OpenedCameraInfo cameraInfo = new Structs.OpenedCameraInfo();
			cameraInfo.cameraId = id;
			cameraInfo.isFrontFacing = info.capturer.isFrontFacing();
			cameraInfos[count++] = cameraInfo;
		}
		return cameraInfos;
	}

	/**
	 * Only sets the flag. onLocalVideoFrame reads it for each local frame and passes frames to the
	 * listener while it is true.
	 */
	public int hookLocalVideoFrame(String cameraId, boolean hook) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] hookLocalVideoFrame(), cameraId=" + cameraId + ", hook=" + hook,
				FILE_NAME_DEFAULT, 0);
		info.hooking = hook;
		return 0;
	}

	/**
	 * Checks the camera id here but leaves the flip to native code. The capturer and the preview
	 * renderer are not touched.
	 */
	public int setCameraFlipMode(String cameraId, boolean horizontalFlip, boolean verticalFlip) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setCameraFlipMode(), cameraId=" + cameraId
				+ ", horizontalFlip=" + horizontalFlip + ", verticalFlip=" + verticalFlip,
				FILE_NAME_DEFAULT, 0);
		return nativeSetCameraFlipMode(cameraId, horizontalFlip, verticalFlip);
	}

	/**
	 * Passes the from and to points to native code unchanged. No range check is made on them here.
	 */
	public int correctCameraKeystoning(String cameraId, float fromX, float fromY, float toX, float toY) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] correctCameraKeystoning(), cameraId=" + cameraId + " , ("
				+ fromX + ", " + fromY + ")->(" + toX + ", " + toY + ")",
				FILE_NAME_DEFAULT, 0);
		return nativeCorrectCameraKeystoning(cameraId, fromX, fromY, toX, toY);
	}

	/**
	 * Checks the camera id, then asks native code to clear the correction for that camera.
	 */
	public int resetCameraKeystoning(String cameraId) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] resetCameraKeystoning(), cameraId=" + cameraId, FILE_NAME_DEFAULT, 0);
		return nativeResetCameraKeystoning(cameraId);
	}

	/**
	 * Native code validates the settings first. The limits and capture size stored here change
	 * only when it returns 0; a nonzero code is returned as it is, with nothing changed.
	 */
	public int setVideoEncoderConfiguration(String cameraId, int maxWidth, int maxHeight, int maxFps,
											int orientationMode) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		// 1: force landscape, 2: force portrait
		if (orientationMode == RtcEnginePlus.ORIENTATION_MODE_FIXED_LANDSCAPE) {
			// Example: with fixed landscape, 480x640 becomes 640x480; with fixed portrait, 640x480
			// becomes 480x640. Any other mode keeps the order given. Native code receives the
			// swapped values.
			int w = maxWidth >= maxHeight ? maxWidth : maxHeight;
			int h = maxWidth >= maxHeight ? maxHeight : maxWidth;
			maxWidth = w;
			maxHeight = h;
		} else if (orientationMode == RtcEnginePlus.ORIENTATION_MODE_FIXED_PORTRAIT) {
			int w = maxWidth <= maxHeight ? maxWidth : maxHeight;
			int h = maxWidth <= maxHeight ? maxHeight : maxWidth;
			maxWidth = w;
			maxHeight = h;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setVideoEncoderConfiguration()[[[, cameraId=" + cameraId + ", "
						+ maxWidth + "*" + maxHeight + "/" + maxFps + "/" + orientationMode,
				FILE_NAME_DEFAULT, 0);
		int ret = nativeSetVideoEncoderConfiguration(cameraId, maxWidth, maxHeight, maxFps, orientationMode);
		if (ret != 0) {
			return ret;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setVideoEncoderConfiguration()]]], cameraId=" + cameraId + ", "
						+ maxWidth + "*" + maxHeight + "/" + maxFps + "/" + orientationMode,
				FILE_NAME_DEFAULT, 0);
		info.maxOutWidth = maxWidth;
		info.maxOutHeight = maxHeight;
		info.maxOutFps = maxFps;
		info.orientationMode = orientationMode;
		// Example: a 320x240 capture with a new maximum of 640x480 becomes 640x480. A capture size
		// with a larger area is kept.
		if (info.capWidth * info.capHeight < maxWidth * maxHeight) {
			info.capWidth = maxWidth;
			info.capHeight = maxHeight;
		}

		// The restart uses maxFps directly, which is the same value just stored in info.maxOutFps.
		if (info.capturer != null) {
			info.capturer.stop();
			info.capturer.start(info.capWidth, info.capHeight, maxFps);
		}
		return 0;
	}

	/**
	 * Attaches a preview renderer to a camera, releasing any previous one first. A renderMode
	 * equal to RENDER_MODE_FIT passes true to setScalingType and any other value passes false.
	 * mirrorMode works the same way against VIDEO_MIRROR_MODE_ENABLED.
	 */
	public int startPlayingLocalVideo(String cameraId, RtcSurfaceViewRenderer renderer,
									  int renderMode, int mirrorMode) {
		ThreadUtils.checkIsOnMainThread();

		if (renderer == null) {
			return -1;
		}

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		// If the same renderer is passed again, it is released here and then initialized again
		// below.
		if (info.renderer != null) {
			info.renderer.release();
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startPlayingLocalVideo(), cameraId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		renderer.init();
		renderer.setScalingType(renderMode == RtcEnginePlus.RENDER_MODE_FIT);
		renderer.setMirror(mirrorMode == RtcEnginePlus.VIDEO_MIRROR_MODE_ENABLED);

		// Set under the lock because onLocalVideoFrame reads this field under it.
		synchronized (mLocalInfoLock) {
			info.renderer = renderer;
		}
		return 0;
	}

	/**
	 * The field is swapped to null under the lock and the renderer is released outside it, so a
	 * frame callback gets either the old renderer or null. It returns 0 even when no preview was
	 * attached.
	 */
	public int stopPlayingLocalVideo(String cameraId) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopPlayingLocalVideo(), cameraId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		RtcSurfaceViewRenderer renderer;
		synchronized (mLocalInfoLock) {
			renderer = info.renderer;
			info.renderer = null;
		}
		if (renderer != null) {
			renderer.release();
		}
		return 0;
	}

	/**
	 * Returns -1 when no preview renderer is attached. Otherwise only the scaling flag changes,
	 * with the same FIT test as in startPlayingLocalVideo.
	 */
	public int setLocalVideoRenderMode(String cameraId, int renderMode) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}
		if (info.renderer == null) {
			return -1;
		}

		info.renderer.setScalingType(renderMode == RtcEnginePlus.RENDER_MODE_FIT);
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setLocalVideoRenderMode(), cameraId=" + cameraId
				+ ", renderMode=" + renderMode,
				FILE_NAME_DEFAULT, 0);
		return 0;
	}

	/**
	 * Returns -1 when no preview renderer is attached. Otherwise only the mirror flag changes.
	 */
	public int setLocalVideoMirrorMode(String cameraId, int mirrorMode) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}
		if (info.renderer == null) {
			return -1;
		}

		info.renderer.setMirror(mirrorMode == RtcEnginePlus.VIDEO_MIRROR_MODE_ENABLED);
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setLocalVideoMirrorMode(), cameraId=" + cameraId
						+ ", mirrorMode=" + mirrorMode,
				FILE_NAME_DEFAULT, 0);
		return 0;
	}

	/**
	 * Native playback starts first. The renderer is swapped in only when that returns 0; otherwise
	 * the native code is returned and any old renderer stays mapped.
	 */
	public int startPlayingRemoteVideo(String streamId, RtcSurfaceViewRenderer renderer,
									   int renderMode, int mirrorMode) {
		ThreadUtils.checkIsOnMainThread();

		if (streamId == null || renderer == null) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startPlayingRemoteVideo()[[[, streamId=" + streamId,
				FILE_NAME_DEFAULT, 0);
		int ret = nativeStartPlayingRemoteVideo(streamId);
		if (ret != 0) {
			return ret;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startPlayingRemoteVideo()]]], streamId=" + streamId,
				FILE_NAME_DEFAULT, 0);

		// The old renderer for the stream is released before the new one is initialized and put in
		// its place.
		RtcSurfaceViewRenderer oldRenderer = mId2RemoteRenderer.get(streamId);
		if (oldRenderer != null) {
			oldRenderer.release();
		}
		renderer.init();
		renderer.setScalingType(renderMode == RtcEnginePlus.RENDER_MODE_FIT);
		renderer.setMirror(mirrorMode == RtcEnginePlus.VIDEO_MIRROR_MODE_ENABLED);

		// Mapped under the lock so onRemoteVideoFrame sees either the old entry or the new one.
		synchronized (mRemoteRenderLock) {
			mId2RemoteRenderer.put(streamId, renderer);
		}
		return 0;
	}

	/**
	 * Returns -1 without calling native code when no renderer is mapped for the stream. Otherwise
	 * it removes the entry first, so onRemoteVideoFrame stops finding it, then stops native
	 * playback and releases the renderer. The native result is ignored.
	 */
	public int stopPlayingRemoteVideo(String streamId) {
		ThreadUtils.checkIsOnMainThread();

		if (streamId == null) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(streamId);
		if (renderer == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopPlayingRemoteVideo(), streamId=" + streamId,
				FILE_NAME_DEFAULT, 0);

		synchronized (mRemoteRenderLock) {
			mId2RemoteRenderer.remove(streamId);
		}

		nativeStopPlayingRemoteVideo(streamId);
		renderer.release();
		return 0;
	}

	/**
	 * Returns -1 when no renderer is mapped for the stream. Otherwise only its scaling flag
	 * changes.
	 */
	public int setRemoteVideoRenderMode(String streamId, int renderMode) {
		ThreadUtils.checkIsOnMainThread();

		if (streamId == null) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(streamId);
		if (renderer == null) {
			return -1;
		}

		renderer.setScalingType(renderMode == RtcEnginePlus.RENDER_MODE_FIT);

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setRemoteVideoRenderMode(), streamId=" + streamId
						+ ", renderMode=" + renderMode,
				FILE_NAME_DEFAULT, 0);
		return 0;
	}

	/**
	 * Returns -1 when no renderer is mapped for the stream. Otherwise only its mirror flag
	 * changes.
	 */
	public int setRemoteVideoMirrorMode(String streamId, int mirrorMode) {
		ThreadUtils.checkIsOnMainThread();

		if (streamId == null) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(streamId);
		if (renderer == null) {
			return -1;
		}

		renderer.setMirror(mirrorMode == RtcEnginePlus.VIDEO_MIRROR_MODE_ENABLED);

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setRemoteVideoMirrorMode(), streamId=" + streamId
						+ ", mirrorMode=" + mirrorMode,
				FILE_NAME_DEFAULT, 0);
		return 0;
	}

	/**
	 * Leaves the capturer and the preview running; only native code is told. The camera id is
	 * resolved as in the other camera methods.
	 */
	public int muteLocalVideoStream(String cameraId, boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteLocalVideoStream(), cameraId=" + cameraId
				+ ", mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeMuteLocalVideoStream(cameraId, mute);
	}

	/**
	 * Does not check initialization. The ids are passed to native code as they are given.
	 */
	public int muteRemoteVideoStream(String uid, String cameraId, boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteRemoteVideoStream(), uid=" + uid
						+ ", cameraId=" + cameraId + ", mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeMuteRemoteVideoStream(uid, cameraId, mute);
	}

	public int muteAllRemoteVideoStreams(boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteAllRemoteVideoStreams(), mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeMuteAllRemoteVideoStreams(mute);
	}

	public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setDefaultMuteAllRemoteVideoStreams(), mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeSetDefaultMuteAllRemoteVideoStreams(mute);
	}

	/**
	 * Requires initialization but no audio manager, unlike enableLocalAudio.
	 */
	public int enableAudio(boolean enabled) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] enableAudio(), enable=" + enabled,
				FILE_NAME_DEFAULT, 0);
		return nativeEnableAudio(enabled);
	}

	/**
	 * Enabling also clears the audio manager's microphone mute. Disabling leaves that mute state
	 * as it is and relies on native code alone.
	 */
	public int enableLocalAudio(boolean enabled) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mAdm == null) {
			return -1;
		}

		if (enabled) {
			mAdm.setMicrophoneMute(false);
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] enableLocalAudio(), enable=" + enabled,
				FILE_NAME_DEFAULT, 0);
		return nativeEnableLocalAudio(enabled);
	}

	/**
	 * These audio mute calls forward straight to native code without checking mContext.
	 */
	public int muteLocalAudioStream(boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteLocalAudioStream(), mute=" + mute, FILE_NAME_DEFAULT, 0);
		return nativeMuteLocalAudioStream(mute);
	}

	public int muteRemoteAudioStream(String uid, boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteRemoteAudioStream(), uid=" + uid + ", mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeMuteRemoteAudioStream(uid, mute);
	}

	public int muteAllRemoteAudioStreams(boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] muteAllRemoteAudioStreams(), mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeMuteAllRemoteAudioStreams(mute);
	}

	public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setDefaultMuteAllRemoteAudioStreams(), mute=" + mute,
				FILE_NAME_DEFAULT, 0);
		return nativeSetDefaultMuteAllRemoteAudioStreams(mute);
	}

	public int enableAudioVolumeIndication(int interval) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] enableAudioVolumeIndication(), interval="
						+ interval,
				FILE_NAME_DEFAULT, 0);
		return nativeEnableAudioVolumeIndication(interval);
	}

	/**
	 * Sets the manager's default output device. It returns -1 when there is no audio manager, for
	 * example after leaveChannel.
	 */
	public int setEnableSpeakerphone(boolean enableSpeaker) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mAdm == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setEnableSpeakerphone(), enable=" + enableSpeaker,
				FILE_NAME_DEFAULT, 0);
		if (enableSpeaker) {
			mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
		} else {
			mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
		}
		return 0;
	}

	/**
	 * Reports whether the manager's default device is the speakerphone. It returns false when
	 * there is no manager.
	 */
	public boolean isSpeakerphoneEnabled() {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mAdm == null) {
			return false;
		}

		return mAdm.getDefaultAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
	}

	/**
	 * Any nonzero native result becomes -1. Only on success is the publishing flag set, and
	 * onCapturerFrame then sends it with each frame from this camera.
	 */
	public int publishStream(String cameraId) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] publishStream()[[[, cameraId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		int ret = nativePublishStream(cameraId);
		if (ret != 0) {
			return -1;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] publishStream()]]], cameraId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		info.publishing = true;
		return 0;
	}

	/**
	 * Works like publishStream with a target. A null or empty target gives -1 before native code
	 * is called.
	 */
	public int publishStreamTo(String cameraId, String to) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		if (to == null || to.isEmpty()) {
			return -1;
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] publishStreamTo()[[[, cameraId=" + cameraId + ", to=" + to,
				FILE_NAME_DEFAULT, 0);
		int ret = nativePublishStreamTo(cameraId, to);
		if (ret != 0) {
			return -1;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] publishStreamTo()]]], cameraId=" + cameraId + ", to=" + to,
				FILE_NAME_DEFAULT, 0);
		info.publishing = true;
		return 0;
	}

	/**
	 * Only works for a camera already marked as publishing here. It changes the target in native
	 * code and leaves the flag as it is.
	 */
	public int setPublishedStreamTo(String cameraId, String to) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		if (to == null || to.isEmpty()) {
			return -1;
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null || !info.publishing) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setPublishedStreamTo(), cameraId=" + cameraId + ", to=" + to,
				FILE_NAME_DEFAULT, 0);

		return nativeSetPublishedStreamTo(cameraId, to);
	}

	/**
	 * The flag is cleared before the native call, so frames stop being marked as published at
	 * once. The native result is ignored and 0 is returned.
	 */
	public int unpublishStream(String cameraId) {
		ThreadUtils.checkIsOnMainThread();

		if (mContext == null || mVdm == null) {
			return -1;
		}

		if (!mVdm.isValidSourceId(cameraId)) {
			cameraId = mVdm.getDefaultSourceId();
		}

		LocalVideoInfo info = mId2LocalInfo.get(cameraId);
		if (info == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] unpublishStream(), cameraId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		info.publishing = false;
		nativeUnpublishStream(cameraId);
		return 0;
	}

	/**
	 * Subscribing only affects native code. A renderer still has to be attached through
	 * startPlayingRemoteVideo.
	 */
	public int subscribeStream(String streamId) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] subscribeStream(), streamId=" + streamId,
				FILE_NAME_DEFAULT, 0);
		return nativeSubscribeStream(streamId);
	}

	public int unsubscribeStream(String streamId) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] unsubscribeStream(), streamId=" + streamId,
				FILE_NAME_DEFAULT, 0);
		return nativeUnsubscribeStream(streamId);
	}

	public int setAutoSubscribe(boolean autoSubscribe) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setAutoSubscribe(), autoSubscribe=" + autoSubscribe,
				FILE_NAME_DEFAULT, 0);
		return nativeSetAutoSubscribe(autoSubscribe);
	}

	/**
	 * The inject stream calls forward their arguments unchanged and return the native result.
	 */
	public int addInjectStreamUrl(String url, String attributes) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] addInjectStreamUrl(), url=" + url
				+ ", attributes=" + attributes,
				FILE_NAME_DEFAULT, 0);
		return nativeAddInjectStreamUrl(url, attributes);
	}

	public int removeInjectStreamUrl(String url) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] removeInjectStreamUrl(), url=" + url,
				FILE_NAME_DEFAULT, 0);
		return nativeRemoveInjectStreamUrl(url);
	}

	public int seekInjectStreamUrl(String url, long pos) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] seekInjectStreamUrl(), url=" + url + ", pos=" + pos,
				FILE_NAME_DEFAULT, 0);
		return nativeSeekInjectStreamUrl(url, pos);
	}

	public int pauseInjectStreamUrl(String url, boolean pause) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] pauseInjectStreamUrl(), url=" + url + ", pause=" + pause,
				FILE_NAME_DEFAULT, 0);
		return nativePauseInjectStreamUrl(url, pause);
	}

	/**
	 * Starts native playback of a media file. If a renderer is given, it is mapped under the file
	 * path in the remote renderer map, where onMovieFrame looks it up. The path is added to
	 * mLocalMovies for leaveChannel.
	 */
	public int startPlayingMovie(final String mediaFile, boolean toPublish, boolean cycle,
								 boolean paused, RtcSurfaceViewRenderer rendererOrNull) {
		ThreadUtils.checkIsOnMainThread();

		if (mediaFile == null || mediaFile.isEmpty()) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startPlayingMovie()[[[, mediaFile=" + mediaFile
						+ ", toPublish=" + toPublish
						+ ", cycle=" + cycle + ", paused=" + paused,
				FILE_NAME_DEFAULT, 0);
		int ret = nativeStartPlayingMovie(mediaFile, toPublish, cycle, paused);
		if (ret != 0) {
			return ret;
		}
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startPlayingMovie()]]], mediaFile=" + mediaFile
						+ ", toPublish=" + toPublish
						+ ", cycle=" + cycle + ", paused=" + paused,
				FILE_NAME_DEFAULT, 0);

		// A renderer already mapped for the same path is unmapped and released, even when no new
		// renderer is given.
		RtcSurfaceViewRenderer oldRenderer = mId2RemoteRenderer.get(mediaFile);
		if (oldRenderer != null) {
			synchronized (mRemoteRenderLock) {
				mId2RemoteRenderer.remove(mediaFile);
			}
			oldRenderer.release();
		}
		if (rendererOrNull != null) {
			rendererOrNull.init();
			rendererOrNull.setScalingType(true);// default fit
			synchronized (mRemoteRenderLock) {
				mId2RemoteRenderer.put(mediaFile, rendererOrNull);
			}
		}
		mLocalMovies.add(mediaFile);
		return 0;
	}

	/**
	 * The native remote-video stop for the path is called only when a renderer is mapped for it.
	 * nativeStopPlayingMovie is always called, and its result is returned.
	 */
	public int stopPlayingMovie(String mediaFile) {
		ThreadUtils.checkIsOnMainThread();

		if (mediaFile == null || mediaFile.isEmpty()) {
			return -1;
		}

		if (mContext == null) {
			return -1;
		}

		RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(mediaFile);
		if (renderer != null) {
			synchronized (mRemoteRenderLock) {
				mId2RemoteRenderer.remove(mediaFile);
			}

			nativeStopPlayingRemoteVideo(mediaFile);
			renderer.release();
		}

		mLocalMovies.remove(mediaFile);
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopPlayingMovie(), mediaFile=" + mediaFile,
				FILE_NAME_DEFAULT, 0);
		return nativeStopPlayingMovie(mediaFile);
	}

	/**
	 * The movie control calls forward directly, without checking initialization or the
	 * mLocalMovies set.
	 */
	public int pausePlayingMovie(String mediaFile, boolean pause) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] pausePlayingMovie(), mediaFile=" + mediaFile
				+ ", pause=" + pause,
				FILE_NAME_DEFAULT, 0);
		return nativePausePlayingMovie(mediaFile, pause);
	}

	public int setMoviePosition(String mediaFile, long pos) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setMoviePosition(), mediaFile=" + mediaFile
						+ ", pos=" + pos,
				FILE_NAME_DEFAULT, 0);
		return nativeSetMoviePosition(mediaFile, pos);
	}

	public long getMovieCurrentPosition(String mediaFile) {
		ThreadUtils.checkIsOnMainThread();

		return nativeGetMovieCurrentPosition(mediaFile);
	}

	/**
	 * Native code fills the given info object, and the returned int is its status.
	 */
	public int getMovieInfo(String mediaFile, Structs.LocalMovieInfo info) {
		ThreadUtils.checkIsOnMainThread();

		return nativeGetMovieInfo(mediaFile, info);
	}

	/**
	 * This and the effect methods below skip the main-thread check and forward to native code
	 * after logging.
	 */
	public int preloadEffect(int soundId, String filePath) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] preloadEffect(), soundId=" + soundId + ", filePath=" + filePath,
				FILE_NAME_DEFAULT, 0);
		return nativePreloadEffect(soundId, filePath);
	}

	public int unloadEffect(int soundId) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] unloadEffect(), soundId=" + soundId,
				FILE_NAME_DEFAULT, 0);
		return nativeUnloadEffect(soundId);
	}

	/**
	 * The start and end times are passed on but not included in the log line.
	 */
	public int playEffect(int soundId, String filePath, int loopCount, int gain, boolean toPublish,
						  long startTimeMS, long endTimeMS) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] playEffect(), soundId=" + soundId
				+ ", filePath" + filePath
				+ ", loopCount=" + loopCount
				+ ", gain=" + gain
				+ ", toPublish" + toPublish,
				FILE_NAME_DEFAULT, 0);
		return nativePlayEffect(soundId, filePath, loopCount, gain, toPublish, startTimeMS, endTimeMS);
	}

	public int stopEffect(int soundId) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopEffect(), soundId=" + soundId,
				FILE_NAME_DEFAULT, 0);
		return nativeStopEffect(soundId);
	}

	public int stopAllEffects() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopAllEffects()",
				FILE_NAME_DEFAULT, 0);
		return nativeStopAllEffects();
	}

	public int pauseEffect(int soundId) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] pauseEffect(), soundId=" + soundId,
				FILE_NAME_DEFAULT, 0);
		return nativePauseEffect(soundId);
	}

	public int pauseAllEffects() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] pauseAllEffects()",
				FILE_NAME_DEFAULT, 0);
		return nativePauseAllEffects();
	}

	public int resumeEffect(int soundId) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] resumeEffect(), soundId=" + soundId,
				FILE_NAME_DEFAULT, 0);
		return nativeResumeEffect(soundId);
	}

	public int resumeAllEffects() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] resumeAllEffects()",
				FILE_NAME_DEFAULT, 0);
		return nativeResumeAllEffects();
	}

	public int getEffectsVolume() {
		return nativeGetEffectsVolume();
	}

	public int setEffectsVolume(int volume) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setEffectsVolume(), volume=" + volume,
				FILE_NAME_DEFAULT, 0);
		return nativeSetEffectsVolume(volume);
	}

	public int setVolumeOfEffect(int soundId, int volume) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setVolumeOfEffect(), soundId=" + soundId + ", volume=" + volume,
				FILE_NAME_DEFAULT, 0);
		return nativeSetVolumeOfEffect(soundId, volume);
	}

	/**
	 * Adds a publish target URL in native code; the URL is logged in full.
	 */
	public int addPublishStreamUrl(String url) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] addPublishStreamUrl(), url=" + url,
				FILE_NAME_DEFAULT, 0);
		return nativeAddPublishStreamUrl(url);
	}

	public int removePublishStreamUrl(String url) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] removePublishStreamUrl(), url=" + url,
				FILE_NAME_DEFAULT, 0);
		return nativeRemovePublishStreamUrl(url);
	}

	/**
	 * Maps a transcoding stream type to the name used in the JSON: 3 gives video, 4 media, 5 file
	 * and 6 screen. Any other value gives audio.
	 */
	private String getMediaTypeString(int mediaType) {
		String media = "audio";

		if (mediaType == 3) {
			media = "video";
		} else if (mediaType == 4) {
			media = "media";
		} else if (mediaType == 5) {
			media = "file";
		} else if (mediaType == 6) {
			media = "screen";
		}
		return media;
	}

	/**
	 * Builds the JSON by joining strings in a fixed key order. With no streams, the text ends with
	 * "streamCount": 0}. With two streams, it ends with "streamCount": 2, "transcodingStreams":
	 * [{...}, {...}]}.
	 */
	public int setLiveTranscoding(Structs.LiveTranscoding transcoding) {
		String json = new String();
		json += "{";

		{
			json += "\"width\": ";
			json += transcoding.width;
			json += ", ";
		}

		{
			json += "\"height\": ";
			json += transcoding.height;
			json += ", ";
		}

		{
			json += "\"videoBitrate\": ";
			json += transcoding.videoBitrate;
			json += ", ";
		}

		{
			json += "\"videoFramerate\": ";
			json += transcoding.videoFramerate;
			json += ", ";
		}

		{
			json += "\"videoGop\": ";
			json += transcoding.videoGop;
			json += ", ";
		}

		{
			json += "\"audioSampleRate\": ";
			json += transcoding.audioSampleRate;
			json += ", ";
		}

		{
			json += "\"audioBitrate\": ";
			json += transcoding.audioBitrate;
			json += ", ";
		}

		{
			json += "\"audioChannels\": ";
			json += transcoding.audioChannels;
			json += ", ";
		}

		{
			json += "\"streamCount\": ";
			// A null or empty array writes streamCount 0 and leaves out the transcodingStreams key
			// altogether.
			if (transcoding.transcodingStreams != null && transcoding.transcodingStreams.length > 0) {
				json += transcoding.transcodingStreams.length;
				json += ", ";
				json += "\"transcodingStreams\": ";
				json += "[";
				for (int i = 0; i < transcoding.transcodingStreams.length; ++i) {
					Structs.TranscodingStream itr = transcoding.transcodingStreams[i];

					json += "{";

					{
						// uid, type and sourceID are written as quoted strings. The geometry and
						// zOrder fields below are written as bare numbers.
						json += "\"uid\": \"";
						json += itr.uid;
						json += "\", ";
					}

					{
						json += "\"type\": \"";
						json += getMediaTypeString(itr.type);
						json += "\", ";
					}

					{
						json += "\"sourceID\": \"";
						// A null or empty sourceId is replaced by a default based on type: 3 gives
						// default_source_id, 5 gives file, 6 gives screen, and other types give an
						// empty string.
						if (itr.sourceId != null && !itr.sourceId.isEmpty()) {
							json += itr.sourceId;
						} else {
							switch (itr.type) {
								case 3:
									json += "default_source_id";
									break;
								case 5:
									json += "file";
									break;
								case 6:
									json += "screen";
									break;
								default:
									break;
							}
						}
						json += "\", ";
					}

					{
						json += "\"x\": ";
						json += itr.x;
						json += ", ";
					}

					{
						json += "\"y\": ";
						json += itr.y;
						json += ", ";
					}

					{
						json += "\"width\": ";
						json += itr.width;
						json += ", ";
					}

					{
						json += "\"height\": ";
						json += itr.height;
						json += ", ";
					}

					{
						// zOrder is the last key, so no comma follows it inside the object.
						json += "\"zOrder\": ";
						json += itr.zOrder;
					}

					json += "}";

					// Commas go only between stream objects, never after the last one.
					if (i < transcoding.transcodingStreams.length - 1) {
						json += ", ";
					}
				}
				json += "]";
			} else {
				json += 0;
			}
		}

		json += "}";

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] setLiveTranscoding(), json=" + json,
				FILE_NAME_DEFAULT, 0);
		return nativeSetLiveTranscoding(json);
	}

	/**
	 * Returns -1 for a null config or map. Example output for channel a with uid u and token t,
	 * plus channel b with null info: {"name": "ChannelMediaRelayControl", "data": {"action":
	 * "start", "destChannelInfos": {"a": {"uid": "u", "token": "t"}, "b": {}}}}.
	 */
	public int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration config) {
		if (config == null || config.dstChannelId2Info == null) {
			return -1;
		}

		String json = new String();
		json += "{";

		{
			json += "\"name\": \"ChannelMediaRelayControl\"";
			json += ", ";
		}

		{
			json += "\"data\": ";
			json += "{";

			{
				json += "\"action\": \"start\"";
				json += ", ";
			}

			{
				json += "\"destChannelInfos\": ";
				json += "{";
				for (Map.Entry<String, Structs.ChannelMediaInfo> entry : config.dstChannelId2Info.entrySet()) {
					String channelId = entry.getKey();
					Structs.ChannelMediaInfo info = entry.getValue();

					// Entries with a null or empty channel id are skipped entirely.
					if (channelId == null || channelId.isEmpty()) {
						continue;
					}

					// Comma placement depends on the text so far. Right after the opening brace of
					// destChannelInfos no comma is needed; after an earlier entry the text ends
					// with } and one is added.
					if (!json.endsWith("{")) {
						json += ", ";
					}
					json += "\"";
					json += channelId;
					json += "\": ";
					json += "{";
					if (info != null) {
						json += "\"uid\": \"";
						// A null uid or token is written as an empty quoted string.
						json += (info.uid != null ? info.uid : "");
						json += "\", ";
						json += "\"token\": \"";
						json += (info.token != null ? info.token : "");
						json += "\"";
					}
					json += "}";
				}
				json += "}";
			}

			json += "}";
		}

		json += "}";

		// The json carries tokens, so it is not logged.
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startChannelMediaRelay()",
				FILE_NAME_DEFAULT, 0);
		return nativeStartChannelMediaRelay(json);
	}

	/**
	 * Uses the same layout and skipping rules as startChannelMediaRelay, with action set to
	 * update.
	 */
	public int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration config) {
		if (config == null || config.dstChannelId2Info == null) {
			return -1;
		}

		String json = new String();
		json += "{";

		{
			json += "\"name\": \"ChannelMediaRelayControl\"";
			json += ", ";
		}

		{
			json += "\"data\": ";
			json += "{";

			{
				json += "\"action\": \"update\"";
				json += ", ";
			}

			{
				json += "\"destChannelInfos\": ";
				json += "{";
				for (Map.Entry<String, Structs.ChannelMediaInfo> entry : config.dstChannelId2Info.entrySet()) {
					String channelId = entry.getKey();
					Structs.ChannelMediaInfo info = entry.getValue();

					if (channelId == null || channelId.isEmpty()) {
						continue;
					}

					if (!json.endsWith("{")) {
						json += ", ";
					}
					json += "\"";
					json += channelId;
					json += "\": ";
					json += "{";
					if (info != null) {
						json += "\"uid\": \"";
						json += (info.uid != null ? info.uid : "");
						json += "\", ";
						json += "\"token\": \"";
						json += (info.token != null ? info.token : "");
						json += "\"";
					}
					json += "}";
				}
				json += "}";
			}

			json += "}";
		}

		json += "}";

		// The json carries tokens, so it is not logged.
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] updateChannelMediaRelay()",
				FILE_NAME_DEFAULT, 0);
		return nativeUpdateChannelMediaRelay(json);
	}

	/**
	 * This and the test and server recording calls below skip the main-thread check.
	 */
	public int stopChannelMediaRelay() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopChannelMediaRelay()",
				FILE_NAME_DEFAULT, 0);
		return nativeStopChannelMediaRelay();
	}

	public int startEchoTest(int intervalInSeconds) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startEchoTest(), intervalInSeconds="
						+ intervalInSeconds,
				FILE_NAME_DEFAULT, 0);
		return nativeStartEchoTest(intervalInSeconds);
	}

	public int stopEchoTest() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopEchoTest()", FILE_NAME_DEFAULT, 0);
		return nativeStopEchoTest();
	}

	public int startLastmileProbeTest(Structs.LastmileProbeConfig config) {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startLastmileProbeTest()", FILE_NAME_DEFAULT, 0);
		return nativeStartLastmileProbeTest(config);
	}

	public int stopLastmileProbeTest() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopLastmileProbeTest()", FILE_NAME_DEFAULT, 0);
		return nativeStopLastmileProbeTest();
	}

	public int startServerRecord() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] startServerRecord()", FILE_NAME_DEFAULT, 0);
		return nativeStartServerRecord();
	}

	public int stopServerRecord() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] stopServerRecord()", FILE_NAME_DEFAULT, 0);
		return nativeStopServerRecord();
	}

	public int pauseServerRecord() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] pauseServerRecord()", FILE_NAME_DEFAULT, 0);
		return nativePauseServerRecord();
	}

	public int resumeServerRecord() {
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] resumeServerRecord()", FILE_NAME_DEFAULT, 0);
		return nativeResumeServerRecord();
	}

	/**
	 * Forwarded without logging, like the messaging calls below.
	 */
	public int setProperty(String uid, String tellWhom, String properties) {
		ThreadUtils.checkIsOnMainThread();

		return nativeSetProperty(uid, tellWhom, properties);
	}

	public int sendChatMsg(String toId, String message, String extraData) {
		ThreadUtils.checkIsOnMainThread();

		return nativeSendChatMsg(toId, message, extraData);
	}

	public int pubMsg(
			String msgId,
			String msgName,
			String toId,
			String data,
			String associatedUserId,
			String associatedMsgId,
			boolean save,
			String extendInfo) {
		ThreadUtils.checkIsOnMainThread();

		return nativePubMsg(msgId, msgName, toId, data, associatedUserId, associatedMsgId, save, extendInfo);
	}

	public int delMsg(
			String msgId,
			String msgName,
			String toId,
			String data) {
		ThreadUtils.checkIsOnMainThread();

		return nativeDelMsg(msgId, msgName, toId, data);
	}

	/**
	 * Logs the user id and reason code, then leaves the eviction to native code.
	 */
	public int evictUser(String uid, int reason) {
		ThreadUtils.checkIsOnMainThread();

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] evictUser(), uid=" + uid + ", reason=" + reason,
				FILE_NAME_DEFAULT, 0);

		return nativeEvictUser(uid, reason);
	}

	public String getSdkVersion() {
		ThreadUtils.checkIsOnMainThread();

		return SDK_VER;
	}

	/**
	 * Every log line in this class goes through here to native logging. The method is public, so
	 * callers outside this class can write to the same log.
	 */
	public int logMessage(int level, String logText, String srcFileName, int srcFileLine) {
		return nativeLogMessage(level, logText, srcFileName, srcFileLine);
	}

	/**
	 * Hands the message to native code unchanged and returns its result.
	 */
	public int eventReport(String msg) {
		return nativeEventReport(msg);
	}

	/**
	 * Capturer callbacks are ignored while mContext is null, for example after a failed native
	 * init.
	 */
	@Override
	public void onCapturerStarted(RtcVideoCapturer capturer, String cameraId) {
		if (capturer == null || mContext == null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onCapturerStarted(), sourceId=" + cameraId,
				FILE_NAME_DEFAULT, 0);
		Logging.d(TAG, "onCapturerStarted()");

		mProxy.onLocalVideoStateChanged(cameraId, 1, 0);
	}

	/**
	 * Passes the capturer's state and error codes to the listener unchanged, then schedules a
	 * restart of that camera after RESTART_DELAY_MS. Each error posts its own RestartCamera.
	 */
	@Override
	public void onCapturerError(RtcVideoCapturer capturer, String cameraId, int state, int error) {
		if (capturer == null || mContext == null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_ERROR,"[java-sdk] onCapturerError(), sourceId=" + cameraId
						+ ", state=" + state + ", error=" + error,
				FILE_NAME_DEFAULT, 0);
		Logging.w(TAG, "onCapturerError(" + cameraId + ")");

		mProxy.onLocalVideoStateChanged(cameraId, state, error);

		mHandler.postDelayed(new RestartCamera(cameraId), RESTART_DELAY_MS);
	}

	/**
	 * Reports the size of the first frame from this camera to the listener.
	 */
	@Override
	public void onCapturerFirstFrame(RtcVideoCapturer capturer, String cameraId, int width, int height) {
		if (capturer == null || mContext == null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onCapturerFirstFrame(), sourceId=" + cameraId
				+ ", " + width + "*" + height,
				FILE_NAME_DEFAULT, 0);
		mProxy.onFirstLocalVideoFrame(cameraId, width, height);
	}

	/**
	 * Reports a change in capture size to the listener. It does not update capWidth or capHeight.
	 */
	@Override
	public void onCapturerFrameSize(RtcVideoCapturer capturer, String cameraId, int width, int height) {
		if (capturer == null || mContext == null) {
			return;
		}

		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onCapturerFrameSize(), sourceId=" + cameraId
				+ ", " + width + "*" + height,
				FILE_NAME_DEFAULT, 0);
		mProxy.onLocalVideoSizeChange(cameraId, width, height);
	}

	/**
	 * Called for each captured frame. It reads the publishing flag and updates the counter under
	 * mLocalInfoLock, logs outside the lock at most once per interval per camera, and pushes the
	 * frame to native code with that flag.
	 */
	@Override
	public void onCapturerFrame(RtcVideoCapturer capturer, String cameraId, VideoFrame videoFrame) {
		if (capturer == null || videoFrame == null || mContext == null) {
			return;
		}

		// Milliseconds since boot, from nanoseconds divided by 1000 twice.
		long tick = SystemClock.elapsedRealtimeNanos() / 1000 / 1000;
		boolean publishing;
		long totalFrames = 0;
		synchronized (mLocalInfoLock) {
			LocalVideoInfo info = mId2LocalInfo.get(cameraId);
			if (info == null) {
				return;
			}
			publishing = info.publishing;
			++info.totalFrames;
			// Example: with LOG_FRAME_INTERVAL at 30, the threshold is 30000 ms. logFrameTick
			// starts at 0, so the first frame logs once the device has been up for 30 s, and then
			// every 30 s. A nonzero totalFrames is the signal to log below.
			if (tick - info.logFrameTick >= 1000 * LOG_FRAME_INTERVAL) {
				info.logFrameTick = tick;
				totalFrames = info.totalFrames;
			}
		}

		if (totalFrames > 0) {
			logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onCapturerVideoFrame(), sourceId=" + cameraId
							+ ", totalFrames=" + totalFrames,
					FILE_NAME_DEFAULT, 0);
		}

		// Frames from a camera with no entry never reach this call because of the early return
		// above.
		nativePushVideoFrame(cameraId, videoFrame, publishing);
	}

	/**
	 * Synchronized on this instance. It only counts callbacks and logs the count at most once per
	 * 30 s; the samples themselves are not used.
	 */
	@Override
	public synchronized void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples audioSamples) {
		mTotalFrames++;

		long tick = SystemClock.elapsedRealtimeNanos() / 1000 / 1000;
		if (tick - mLogFrameTick < 1000 * LOG_FRAME_INTERVAL) {
			return;
		}

		mLogFrameTick = tick;
		logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onCapturerAudioFrame(), totalFrames=" + mTotalFrames,
				FILE_NAME_DEFAULT, 0);
	}

	/**
	 * Handles frames that native code returns for a local source. The renderer and hook flag are
	 * read together under the lock; the frame is then drawn and, when hooked, passed to the
	 * listener outside it.
	 */
	@Override
	public void onLocalVideoFrame(String sourceId, VideoFrame videoFrame) {
		if (sourceId == null || videoFrame == null) {
			return;
		}

		RtcSurfaceViewRenderer renderer;
		boolean hooking;
		synchronized (mLocalInfoLock) {
			LocalVideoInfo info = mId2LocalInfo.get(sourceId);
			if (info == null) {
				return;
			}
			renderer = info.renderer;
			hooking = info.hooking;
		}

		if (renderer != null) {
			renderer.onFrame(videoFrame);
		}
		if (hooking) {
			mProxy.onHookLocalVideoFrame(sourceId, videoFrame);
		}
	}

	/**
	 * Looks up the renderer by streamId, the key startPlayingRemoteVideo uses. Frames for streams
	 * with no renderer are dropped.
	 */
	@Override
	public void onRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, VideoFrame videoFrame) {
		if (sourceId == null || videoFrame == null) {
			return;
		}

		RtcSurfaceViewRenderer renderer;
		synchronized (mRemoteRenderLock) {
			renderer = mId2RemoteRenderer.get(streamId);
		}
		if (renderer != null) {
			renderer.onFrame(videoFrame);
		}
	}

	/**
	 * Movie renderers live in the same map, keyed by media file path, so the lookup uses
	 * mediaFile.
	 */
	@Override
	public void onMovieFrame(String uid, String mediaFile, VideoFrame videoFrame) {
		if (uid == null || mediaFile == null || videoFrame == null) {
			return;
		}

		RtcSurfaceViewRenderer renderer;
		synchronized (mRemoteRenderLock) {
			renderer = mId2RemoteRenderer.get(mediaFile);
		}
		if (renderer != null) {
			renderer.onFrame(videoFrame);
		}
	}

	// Periodically reopens cameras that should be capturing but have no capturer.
	private class MonitorCameras implements Runnable {
		/**
		 * Stops without posting itself again when the engine has no context or video manager, or
		 * runs in multi-camera mode, which ends the chain. Otherwise it creates and starts a
		 * capturer for each camera that enableLocalVideo left on without one, then posts itself
		 * again.
		 */
		@Override
		public void run() {
			if (mContext == null || mVdm == null) {
				return;
			}

			if (mEnableMultiCamera) {
				return;
			}

			for (Map.Entry<String, LocalVideoInfo> entry : mId2LocalInfo.entrySet()) {
				final String cameraId = entry.getKey();
				final LocalVideoInfo info = entry.getValue();

				if (!info.toOpenCapturer || info.capturer != null) {
					continue;
				}

				// A null result is retried on the next run, MONITOR_DELAY_MS later.
				info.capturer = mVdm.createCapturer(cameraId);
				if (info.capturer == null) {
					continue;
				}
				info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
			}

			Logging.d(TAG, "MonitorCameras.run()");
			mHandler.postDelayed(mMonitor, MONITOR_DELAY_MS);
		}
	}

	/**
	 * A one-shot runnable that onCapturerError posts. It does nothing if the camera's capturer was
	 * disposed of in the meantime.
	 */
	private class RestartCamera implements Runnable {
		private final String cameraId;

		public RestartCamera(String cameraId) {
			this.cameraId = cameraId;
		}

		@Override
		public void run() {
			if (mContext == null || mVdm == null) {
				return;
			}

			LocalVideoInfo info = mId2LocalInfo.get(cameraId);
			if (info == null || info.capturer == null) {
				return;
			}

			// Stops, then starts with the stored capture size and encoder frame rate, the same
			// values enableLocalVideo uses.
			info.capturer.stop();
			info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
		}
	}

	/**
	 * These are implemented in the JNI library loaded above. The Java callers treat a return of 0
	 * as success.
	 */
	private native int nativeInitEngine(RtcEnginePlusListener proxy, RtcEnginePlusYuvListener yuvListener,
										String configs, String appId);

	/**
	 * publishing tells native code whether this frame belongs to a published stream.
	 */
	private native int nativePushVideoFrame(String sourceId, VideoFrame videoFrame, boolean publishing);

	private native int nativeEnableMultiCamera(boolean enable);

	private native long nativeGetNativeHandle();

	private native int nativeGetConnectionState();

	private native int nativeSetClientRole(int role);

	private native int nativeSetChannelProfile(int profile);

	private native int nativeJoinChannel(
			String channelId,
			String uid,
			String token,
			String properties);

	private native int nativeLeaveChannel();

	private native int nativeRenewToken(String token);

	/**
	 * Every logMessage call in this class ends up here.
	 */
	private native int nativeLogMessage(int level, String logText, String srcFileName, int srcFileLine);

	private native int nativeEnableVideo(boolean enable);

	private native int nativeEnableLocalVideo(
			String cameraId,
			boolean enable);

	private native int nativeMuteLocalVideoStream(
			String cameraId,
			boolean mute);

	private native int nativeMuteRemoteVideoStream(
			String uid,
			String cameraId,
			boolean mute);

	private native int nativeMuteAllRemoteVideoStreams(boolean mute);

	private native int nativeSetDefaultMuteAllRemoteVideoStreams(boolean mute);

	private native int nativeEnableAudio(boolean enable);

	private native int nativeEnableLocalAudio(boolean enable);

	private native int nativeMuteLocalAudioStream(boolean mute);

	private native int nativeMuteRemoteAudioStream(String uid, boolean mute);

	private native int nativeMuteAllRemoteAudioStreams(boolean mute);

	private native int nativeSetDefaultMuteAllRemoteAudioStreams(boolean mute);

	private native int nativeEnableAudioVolumeIndication(int interval);

	private native int nativePublishStream(String cameraId);

	private native int nativePublishStreamTo(
			String cameraId,
			String to);

	private native int nativeSetPublishedStreamTo(
			String cameraId,
			String to);

	private native int nativeUnpublishStream(String cameraId);

	private native int nativeSubscribeStream(String streamId);

	private native int nativeUnsubscribeStream(String streamId);

	private native int nativeSetAutoSubscribe(boolean autoSubscribe);

	private native int nativeAddInjectStreamUrl(String url, String attributes);

	private native int nativeRemoveInjectStreamUrl(String url);

	private native int nativeSeekInjectStreamUrl(String url, long pos);

	private native int nativePauseInjectStreamUrl(String url, boolean pause);

	private native int nativeStartPlayingMovie(String mediaFile, boolean toPublish, boolean cycle, boolean paused);

	private native int nativeStopPlayingMovie(String mediaFile);

	private native int nativeStartPlayingRemoteVideo(String streamId);

	private native int nativeStopPlayingRemoteVideo(String streamId);

	private native int nativePausePlayingMovie(String mediaFile, boolean pause);

	private native int nativeSetMoviePosition(String mediaFile, long pos);

	private native long nativeGetMovieCurrentPosition(String mediaFile);

	private native int nativeGetMovieInfo(String mediaFile, Structs.LocalMovieInfo info);

	private native int nativePreloadEffect(final int soundId, final String filePath);

	private native int nativeUnloadEffect(final int soundId);

	private native int nativePlayEffect(int soundId, String filePath, int loops, int gain,
										boolean toPublish, long startTimeMS, long endTimeMS);

	private native int nativeStopEffect(final int soundId);

	private native int nativeStopAllEffects();

	private native int nativePauseEffect(final int soundId);

	private native int nativePauseAllEffects();

	private native int nativeResumeEffect(final int soundId);

	private native int nativeResumeAllEffects();

	private native int nativeGetEffectsVolume();

	private native int nativeSetEffectsVolume(int volume);

	private native int nativeSetVolumeOfEffect(int soundId, int volume);

	private native int nativeSetDeviceInfo(String platform, String version, String osVersion,
										   String deviceModel, String cpuType);

	private native int nativeAddPublishStreamUrl(String url);

	private native int nativeRemovePublishStreamUrl(String url);

	private native int nativeSetCameraFlipMode(String cameraId,
											   boolean horizontalFlip, boolean verticalFlip);

	private native int nativeCorrectCameraKeystoning(String cameraId,
													 float fromX, float fromY, float toX, float toY);

	private native int nativeResetCameraKeystoning(String cameraId);

	/**
	 * Receives the width and height after the orientation swap in setVideoEncoderConfiguration.
	 */
	private native int nativeSetVideoEncoderConfiguration(
			String cameraId,
			int w,
			int h,
			int fps,
			int orientationMode);

	/**
	 * This and the two relay methods below take the hand-built JSON strings from the methods
	 * above.
	 */
	private native int nativeSetLiveTranscoding(String json);

	private native int nativeStartChannelMediaRelay(String json);

	private native int nativeUpdateChannelMediaRelay(String json);

	private native int nativeStopChannelMediaRelay();

	private native int nativeStartEchoTest(int intervalInSeconds);

	private native int nativeStopEchoTest();

	private native int nativeStartLastmileProbeTest(
			Structs.LastmileProbeConfig config);

	private native int nativeStopLastmileProbeTest();

	private native int nativeStartServerRecord();

	private native int nativeStopServerRecord();

	private native int nativePauseServerRecord();

	private native int nativeResumeServerRecord();

	private native int nativeSetProperty(
			String uid,
			String tellWhom,
			String properties);

	private native int nativeSendChatMsg(
			String toId,
			String message,
			String extraData);

	private native int nativePubMsg(
			String msgId,
			String msgName,
			String toId,
			String data,
			String associatedUserId,
			String associatedMsgId,
			boolean save,
			String extendInfo);

	private native int nativeDelMsg(
			String msgId,
			String msgName,
			String toId,
			String data);

	private native int nativeEvictUser(String uid, int reason);

	private native int nativeEventReport(String msg);
}
