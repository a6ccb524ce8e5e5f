/*
 * Bridges an app to a native real-time communication engine. Most public calls assert the main
 * thread, log through native code, and then either forward to a native method or first manage
 * Java-side devices and renderers. Local camera state lives in per-camera info records, keyed by
 * the default source ids read once at video init. Remote renderers live in a map keyed by user id
 * and media type. Capture callbacks push each camera frame into native code together with that
 * camera's publishing flag, and native code calls back with frames that are fed to the matching
 * renderer under a lock. A main-looper handler runs a self-reposting camera monitor and delayed
 * restarts after capture errors, and most device and rendering calls return -1 until initEngine
 * has succeeded.
 */
package gardavex.rtc;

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
 * One instance is the capturer observer, the frame listener for native output and the audio record
 * samples callback at once, so every media callback arrives here; it is handed to native init as
 * the frame listener.
 */
public class RtcEngineImpl implements RtcVideoCapturer.RtcCapturerObserver, RtcEngineYuvListener,
        WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback {
    private static final String TAG = "RtcEngineImpl";
    private static final String SDK_VER = "3.3.23 Basic";
    private static final String MIC_PERMISSIONS = "android.permission.RECORD_AUDIO";
    private static final String CAMERA_PERMISSIONS = "android.permission.CAMERA";
    private static final int AUDIO_SAMPLE_RATE = 16000;
    /**
     * Used both as the delay before the first monitor run and as the period between later runs, in
     * milliseconds.
     */
    private static final int MONITOR_DELAY_MS = 3000;
    private static final int RESTART_DELAY_MS = 3000;
    /**
     * In seconds; counters compare it times 1000 against millisecond clocks, so totals are logged
     * at most once per 30 s per camera and once per 30 s for audio.
     */
    private static final int LOG_FRAME_INTERVAL = 30;
    private static final int DEFAULT_SD_W = 320;
    private static final int DEFAULT_SD_H = 240;
    private static final int DEFAULT_HD_W = 1280;
    private static final int DEFAULT_HD_H = 720;
    /**
     * Bound to the main looper, so restart and monitor tasks run on the same thread as the public
     * calls and read the info map without its lock.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private RtcEngineListenerProxy mProxy;
    private RtcVideoManager mVdm;
    private AppRTCAudioManager mAdm;
    /**
     * Filled once in initVideoDevice from the default source ids; later lookups use the current
     * default source id, so an id missing here makes those calls return -1 and drops that camera's
     * frames.
     */
    private final Map<String, LocalVideoInfo> mId2LocalInfo = new HashMap<>();
    /**
     * Pairs renderer swaps on the main thread with renderer and counter reads in the frame
     * callbacks.
     */
    private final Object mLocalInfoLock = new Object();
    /**
     * Written only by main-thread methods; the lock pairs those writes with reads in
     * onRemoteVideoFrame.
     */
    private final Map<StreamId, RtcSurfaceViewRenderer> mId2RemoteRenderer = new HashMap<>();
    private final Object mRemoteRenderLock = new Object();
    /**
     * Names of movies started successfully and not yet stopped, kept so leaveChannel can stop each
     * of them.
     */
    private final Set<String> mLocalMovies = new HashSet<>();
    /**
     * A single instance, so the monitor re-posts itself instead of creating a new task each
     * period.
     */
    private final MonitorCameras mMonitor = new MonitorCameras();
    /**
     * Audio buffer count and the millisecond time of the last audio log, both changed inside the
     * synchronized audio callback.
     */
    private volatile long mTotalFrames = 0;
    private volatile long mLogFrameTick = 0;

    static {
        // Runs when the class is initialized, so the native methods below are bound before any
        // instance exists; a missing library makes class initialization throw.
        System.loadLibrary("gardavex_rtc_jni");
    }

    /**
     * Creates the video manager at most once per context, so repeated initEngine calls do nothing
     * here. A missing camera permission skips mVdm.init() and reports local video state 3 with
     * error 2, while an init failure reports 3 with error 1; in both cases the info map is still
     * filled and the monitor is still scheduled.
     */
    private void initVideoDevice() {
        if (null == mContext || null != mVdm) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] initVideoDevice()", "RtcEngineImpl.java", 0);
        mVdm = RtcVideoManager.create(mContext, this,
                false);
        int perm = mContext.checkCallingOrSelfPermission(CAMERA_PERMISSIONS);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            logMessage(RtcEngine.SDK_LOG_ERROR,
                    "[java-sdk] initVideoDevice(), Failed to check camera permissions",
                    "RtcEngineImpl.java", 0);
            Logging.e(TAG, "Failed to check camera permissions");
            mProxy.onLocalVideoStateChanged(3, 2);
        } else {
            if (!mVdm.init()) {
                logMessage(RtcEngine.SDK_LOG_ERROR,
                        "[java-sdk] initVideoDevice(), mVdm.init() failed", "RtcEngineImpl.java",
                        0);
                mProxy.onLocalVideoStateChanged(3, 1);
            }
        }
        // Each default source id gets a fresh record with the SD defaults; duplicate ids collapse
        // into one record because map keys are unique.
        String[] camIds = mVdm.getDefaultSourceIds();
        for (String cid : camIds) {
            mId2LocalInfo.put(cid, new LocalVideoInfo());
        }
        // Starts the periodic monitor, which opens capturers only after enableLocalVideo has set
        // toOpenCapturer.
        mHandler.postDelayed(mMonitor, MONITOR_DELAY_MS);
    }

    /**
     * Creates and starts the audio manager once per context. A denied mic permission is reported
     * as local audio state 3 with error 2, but the manager is still created. Registering this
     * object routes recorder buffers to onWebRtcAudioRecordSamplesReady.
     */
    private void initAudioDevice() {
        if (null == mContext || null != mAdm) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] initAudioDevice()", "RtcEngineImpl.java", 0);
        int perm = mContext.checkCallingOrSelfPermission(MIC_PERMISSIONS);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            logMessage(RtcEngine.SDK_LOG_ERROR, "[java-sdk] initAudioDevice(), Failed to check "
                    + "mic permissions", "RtcEngineImpl.java", 0);
            Logging.e(TAG, "Failed to check mic permissions");
            mProxy.onLocalAudioStateChanged(3, 2);
        }
        mAdm = AppRTCAudioManager.create(mContext);
        mAdm.start(null);
        WebRtcAudioRecord.setOnAudioSamplesReady(this);
    }

    /**
     * Builds a one-line device description for the log and passes its parts separately to native
     * code. If the package lookup fails the app version stays empty, giving text of the form
     * "<sdk> (UI ) on Android <release> with <hardware>-<abi>".
     */
    private void logDeviceInfo() {
        if (null == this.mContext) {
            return;
        }
        String apkVer = "";
        try {
            PackageManager pm = this.mContext.getPackageManager();
            PackageInfo pif = pm.getPackageInfo(this.mContext.getPackageName(), 0);
            apkVer = pif.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String sdk = SDK_VER + " (UI " + apkVer + ")";
        String os = "Android " + Build.VERSION.RELEASE;
        String platform = "Android";
        String model = Build.MODEL;
        // Hardware name and primary ABI are joined with a hyphen into one field.
        String hw = Build.HARDWARE + "-" + Build.CPU_ABI;
        String info = "setDeviceInfo(), ";
        info += sdk;
        info += " on ";
        info += os;
        info += " with ";
        info += hw;
        Logging.d(TAG, info);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] logDeviceInfo(), info=" + info,
                "RtcEngineImpl.java", 0);
        nativeSetDeviceInfo(platform, sdk, os, model, hw);
    }

    /**
     * Returns 0 on success and -1 on a null argument or a native init failure. A first call stores
     * the context, wraps the listener in a proxy and runs native init. Later calls with a context
     * already stored only swap the listener and rerun device init, whose guards skip devices that
     * already exist. The configs and appId strings reach native code unchanged.
     */
    public int initEngine(Context context, RtcEngineListener listener,
                          String configs, String appId) {
        ThreadUtils.checkIsOnMainThread();
        if (null == context || null == listener) {
            return -1;
        }
        // This log reaches native code before native init on the first call.
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] initEngine()", "RtcEngineImpl.java", 0);
        if (null != mContext) {
            mProxy.setListener(listener);
            initVideoDevice();
            initAudioDevice();
        } else {
            // Context utilities and the 16 kHz default sample rate are set before native init
            // runs.
            ContextUtils.initialize(context);
            WebRtcAudioUtils.setDefaultSampleRateHz(AUDIO_SAMPLE_RATE);
            mContext = context;
            mProxy = new RtcEngineListenerProxy(listener);
            // The proxy goes in as event listener and this object as frame listener.
            int ret = nativeInitEngine(mProxy, this, configs, appId);
            if (ret != 0) {
                logMessage(RtcEngine.SDK_LOG_ERROR, "[java-sdk] initEngine(), "
                        + "nativeInitEngine() failed", "RtcEngineImpl.java", 0);
                // Clearing both fields returns the engine to the uninitialized state, so a retry
                // takes this branch again.
                mContext = null;
                mProxy = null;
                return -1;
            }
            // Device info reaches native code before the video and audio devices are opened.
            logDeviceInfo();
            initVideoDevice();
            initAudioDevice();
        }
        return 0;
    }

    /**
     * Needs a prior successful initEngine because the proxy exists only then; the proxy forwards
     * to whichever listener was set last.
     */
    public int setListener(RtcEngineListener listener) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        mProxy.setListener(listener);
        return 0;
    }

    /**
     * Pass-through with no logging.
     */
    public long getNativeHandle() {
        ThreadUtils.checkIsOnMainThread();
        return nativeGetNativeHandle();
    }

    public int getConnectionState() {
        ThreadUtils.checkIsOnMainThread();
        return nativeGetConnectionState();
    }

    public int setClientRole(int role) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setClientRole(), role=" + role,
                "RtcEngineImpl.java", 0);
        return nativeSetClientRole(role);
    }

    public int setChannelProfile(int profile) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setChannelProfile(), profile=" + profile,
                "RtcEngineImpl.java", 0);
        return nativeSetChannelProfile(profile);
    }

    /**
     * Logs channel and uid but not the token, then hands all four values to native code.
     */
    public int joinChannel(String channelId, String uid, String token, String properties) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] joinChannel(), "
                        + "channelId=" + channelId + ", uid=" + uid, "RtcEngineImpl.java",
                0);
        return nativeJoinChannel(channelId, uid, token, properties);
    }

    /**
     * Clears every publishing flag so frames pushed from now on are tagged as not publishing. Then
     * it releases all remote renderers, stops all tracked movies and gives the device's audio back
     * (the next initEngine starts a new audio manager), all before the native leave. Results of the
     * individual stop calls are ignored.
     */
    public int leaveChannel() {
        ThreadUtils.checkIsOnMainThread();
        for (Map.Entry<String, LocalVideoInfo> e: mId2LocalInfo.entrySet()) {
            e.getValue().publishing = false;
        }
        // Renderers are copied out first because stopPlayingRemoteVideo removes entries from the
        // map, and removing from a HashMap while walking it directly breaks the iteration.
        Map<StreamId, RtcSurfaceViewRenderer> renderers = new HashMap<>();
        for (Map.Entry<StreamId, RtcSurfaceViewRenderer> e: mId2RemoteRenderer.entrySet()) {
            renderers.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<StreamId, RtcSurfaceViewRenderer> e: renderers.entrySet()) {
            StreamId strmId = e.getKey();
            stopPlayingRemoteVideo(strmId.uid, strmId.mediaType);
        }
        // Same copy-then-stop pattern, since stopPlayingMovie removes names from mLocalMovies.
        Set<String> media = new HashSet<>();
        for (String file: mLocalMovies) {
            media.add(file);
        }
        for (String file: media) {
            stopPlayingMovie(file);
        }
        // From here until initEngine runs again, speakerphone and local-audio calls return -1.
        if (null != mAdm) {
            mAdm.stop();
            mAdm = null;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] leaveChannel()", "RtcEngineImpl.java", 0);
        return nativeLeaveChannel();
    }

    public int renewToken(String token) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] renewToken()", "RtcEngineImpl.java", 0);
        return nativeRenewToken(token);
    }

    /**
     * Returns the ids the manager reports as online, which can differ from the default ids that
     * keyed the info map; null when uninitialized or when the manager reports none.
     */
    public String[] getLocalCameraIds() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return null;
        }
        if (null == mVdm) {
            return null;
        }
        String[] ids = mVdm.getOnlineSourceIds();
        if (null != ids) {
            logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] getLocalCameraIds(), cameraIds="
                            + ids.length, "RtcEngineImpl.java", 0);
        } else {
            logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] getLocalCameraIds(), cameraIds=null",
                    "RtcEngineImpl.java", 0);
        }
        return ids;
    }

    public int enableVideo(boolean enable) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] enableVideo(), enable=" + enable,
                "RtcEngineImpl.java", 0);
        return nativeEnableVideo(enable);
    }

    /**
     * Acts on the default camera only. Enabling creates the capturer if needed and starts it at
     * the stored size and fps; if creation fails, the monitor retries every 3 s because
     * toOpenCapturer stays true. Disabling stops, disposes and drops the capturer and reports
     * state 0 with error 0. The native call runs in both cases and its result is returned.
     */
    public int enableLocalVideo(boolean enable) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] enableLocalVideo(), cameraId="
                + cameraId + ", enable=" + enable, "RtcEngineImpl.java", 0);
        info.toOpenCapturer = enable;
        if (enable) {
            // An existing capturer is reused, and start is called on it again.
            if (null == info.capturer) {
                info.capturer = mVdm.createCapturer(cameraId);
            }
            if (null != info.capturer) {
                info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
            }
        } else {
            if (null != info.capturer) {
                info.capturer.stop();
                info.capturer.dispose();
                info.capturer = null;
            }
            // Reported even when no capturer existed.
            mProxy.onLocalVideoStateChanged(0, 0);
        }

        return nativeEnableLocalVideo(enable);
    }

    /**
     * Raises the default camera's capture size but never lowers it. With the SD defaults, 320*240
     * = 76800 is below 1280*720 = 921600, so capture becomes 1280*720. If the encoder max was set
     * to 1920*1080 (2073600), the second check then lifts capture to that. A running capturer is
     * restarted to apply the size; otherwise the size is used at the next start.
     */
    public int setLocalVideoHD() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setLocalVideoHD()[[["
                + ", cameraId=" + cameraId + ", "
                + info.capWidth + "*" + info.capHeight, "RtcEngineImpl.java", 0);
        if (info.capWidth * info.capHeight < (DEFAULT_HD_W * DEFAULT_HD_H)) {
            info.capWidth = DEFAULT_HD_W;
            info.capHeight = DEFAULT_HD_H;
        }
        // Keeps the rule that the capture area is at least the encoder's max output area.
        if (info.capWidth * info.capHeight < (info.maxOutWidth * info.maxOutHeight)) {
            info.capWidth = info.maxOutWidth;
            info.capHeight = info.maxOutHeight;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setLocalVideoHD()]]]"
                + ", cameraId=" + cameraId + ", "
                + info.capWidth + "*" + info.capHeight, "RtcEngineImpl.java", 0);
        if (null != info.capturer) {
            info.capturer.stop();
            info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
        }
        return 0;
    }

    /**
     * Returns -1 when the default camera has no capturer; the switch itself is delegated to the
     * capturer.
     */
    public int switchCamera() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if ((null == info) || (null == info.capturer)) {
            return -1;
        }
        info.capturer.switchCamera();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] switchCamera()",
                "RtcEngineImpl.java", 0);
        return 0;
    }

    /**
     * The info lookup only gates the call, returning -1 when the default camera has no record; the
     * flip is applied by native code.
     */
    public int setCameraFlipMode(boolean horizontalFlip, boolean verticalFlip) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setCameraFlipMode()"
                        + ", horizontalFlip=" + horizontalFlip
                        + ", verticalFlip=" + verticalFlip,
                "RtcEngineImpl.java", 0);
        return nativeSetCameraFlipMode(horizontalFlip, verticalFlip);
    }

    /**
     * Same gating as setCameraFlipMode; the corner mapping is handed to native code unchanged.
     */
    public int correctCameraKeystoning(float fromX, float fromY, float toX, float toY) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] correctCameraKeystoning()"
                        + ", (" + fromX + ", " + fromY + ")->(" + toX + ", " + toY + ")",
                "RtcEngineImpl.java", 0);
        return nativeCorrectCameraKeystoning(fromX, fromY, toX, toY);
    }

    /**
     * Same gating; the reset happens in native code.
     */
    public int resetCameraKeystoning() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] resetCameraKeystoning()",
                "RtcEngineImpl.java", 0);
        return nativeResetCameraKeystoning();
    }

    /**
     * Normalizes the size for the fixed orientation modes, applies it in native code, and stores
     * it for the default camera only when that returns 0. For example, 640*480 in portrait mode
     * becomes 480*640, and 480*640 in landscape mode becomes 640*480; other modes pass the size
     * through. A native failure returns its code and leaves the stored values and the capturer
     * untouched.
     */
    public int setVideoEncoderConfiguration(int maxWidth, int maxHeight, int maxFps,
                                            int orientationMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        // mode 1 puts the longer side in width, mode 2 puts it in height
        if (orientationMode == RtcEngine.ORIENTATION_MODE_FIXED_LANDSCAPE) {
            int w = maxWidth >= maxHeight ? maxWidth : maxHeight;
            int h = maxWidth >= maxHeight ? maxHeight : maxWidth;
            maxWidth = w;
            maxHeight = h;
        } else if (orientationMode == RtcEngine.ORIENTATION_MODE_FIXED_PORTRAIT) {
            int w = maxWidth <= maxHeight ? maxWidth : maxHeight;
            int h = maxWidth <= maxHeight ? maxHeight : maxWidth;
            maxWidth = w;
            maxHeight = h;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setVideoEncoderConfiguration()[[["
                + ", cameraId=" + cameraId + ", "
                + maxWidth + "*" + maxHeight + "/" + maxFps + "/" + orientationMode,
                "RtcEngineImpl.java", 0);
        int ret = nativeSetVideoEncoderConfiguration(maxWidth, maxHeight, maxFps,
                orientationMode);
        if (ret != 0) {
            return ret;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setVideoEncoderConfiguration()]]]"
                + ", cameraId=" + cameraId + ", "
                + maxWidth + "*" + maxHeight + "/" + maxFps + "/" + orientationMode,
                "RtcEngineImpl.java", 0);
        info.maxOutWidth = maxWidth;
        info.maxOutHeight = maxHeight;
        info.maxOutFps = maxFps;
        info.orientationMode = orientationMode;
        // E.g. a 320*240 capture with a 640*480 max becomes 640*480, while a larger 1280*720
        // capture left by setLocalVideoHD is kept.
        if (info.capWidth * info.capHeight < (info.maxOutWidth * info.maxOutHeight)) {
            info.capWidth = info.maxOutWidth;
            info.capHeight = info.maxOutHeight;
        }
        if (null != info.capturer) {
            // restart capturer to apply new parameters
            info.capturer.stop();
            // maxFps here equals the info.maxOutFps just stored.
            info.capturer.start(info.capWidth, info.capHeight, maxFps);
        }
        return 0;
    }

    /**
     * Binds a renderer to the default camera. Any previously bound renderer is released before the
     * new one is initialized. True is passed for fit scaling only in fit mode, and mirroring is on
     * only for the enabled mirror mode.
     */
    public int startPlayingLocalVideo(RtcSurfaceViewRenderer renderer, int renderMode,
                                      int mirrorMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == renderer) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        if (null != info.renderer) {
            info.renderer.release();
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startPlayingLocalVideo(), cameraId="
                + cameraId, "RtcEngineImpl.java", 0);
        renderer.init();
        renderer.setScalingType(renderMode == RtcEngine.RENDER_MODE_FIT);
        renderer.setMirror(mirrorMode == RtcEngine.VIDEO_MIRROR_MODE_ENABLED);
        int ret = 0;
        // Locked because onLocalVideoFrame reads the renderer under the same lock.
        synchronized (mLocalInfoLock) {
            info.renderer = renderer;
        }
        return ret;
    }

    /**
     * Returns 0 whether or not a renderer was bound.
     */
    public int stopPlayingLocalVideo() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] stopPlayingLocalVideo(), cameraId="
                + cameraId, "RtcEngineImpl.java", 0);
        RtcSurfaceViewRenderer renderer;
        // Taking and clearing the renderer under the lock means frame callbacks that start
        // afterwards see null; the release happens outside the lock.
        synchronized (mLocalInfoLock) {
            renderer = info.renderer;
            info.renderer = null;
        }
        if (null != renderer) {
            renderer.release();
        }
        return 0;
    }

    /**
     * Needs a renderer already bound by startPlayingLocalVideo, otherwise -1;
     * setLocalVideoMirrorMode below follows the same rule.
     */
    public int setLocalVideoRenderMode(int renderMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        if (null == info.renderer) {
            return -1;
        }
        info.renderer.setScalingType(renderMode == RtcEngine.RENDER_MODE_FIT);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setLocalVideoRenderMode(), cameraId="
                + cameraId + ", renderMode=" + renderMode, "RtcEngineImpl.java", 0);
        return 0;
    }

    public int setLocalVideoMirrorMode(int mirrorMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        if (null == info.renderer) {
            return -1;
        }
        info.renderer.setMirror(mirrorMode == RtcEngine.VIDEO_MIRROR_MODE_ENABLED);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setLocalVideoMirrorMode(), cameraId="
                + cameraId + ", mirrorMode=" + mirrorMode,
                "RtcEngineImpl.java", 0);
        return 0;
    }

    /**
     * Asks native code to start the stream first; on failure its code is returned and no renderer
     * is bound. On success any renderer already mapped to the same uid and media type is released
     * and replaced.
     */
    public int startPlayingRemoteVideo(String uid, int mediaType,
                                       RtcSurfaceViewRenderer renderer, int renderMode,
                                       int mirrorMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == uid || null == renderer) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startPlayingRemoteVideo()[[["
                + ", uid=" + uid + ", mediaType=" + mediaType, "RtcEngineImpl.java", 0);
        int ret = nativeStartPlayingRemoteVideo(uid, mediaType);
        if (ret != 0) {
            return ret;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startPlayingRemoteVideo()]]]"
                + ", uid=" + uid + ", mediaType=" + mediaType, "RtcEngineImpl.java", 0);
        StreamId strmId = new StreamId(uid, mediaType);
        // Read without the lock because all writes to this map happen on the main thread, which
        // this is.
        RtcSurfaceViewRenderer oldRenderer = mId2RemoteRenderer.get(strmId);
        if (null != oldRenderer) {
            oldRenderer.release();
        }
        renderer.init();
        renderer.setScalingType(renderMode == RtcEngine.RENDER_MODE_FIT);
        renderer.setMirror(mirrorMode == RtcEngine.VIDEO_MIRROR_MODE_ENABLED);
        synchronized (mRemoteRenderLock) {
            mId2RemoteRenderer.put(strmId, renderer);
        }
        return 0;
    }

    /**
     * Returns -1 when no renderer is bound, and then native code is not told to stop. Otherwise
     * the mapping is removed before the native stop and the release, so remote frames arriving in
     * between find no renderer.
     */
    public int stopPlayingRemoteVideo(String uid, int mediaType) {
        ThreadUtils.checkIsOnMainThread();
        if (null == uid) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        StreamId strmId = new StreamId(uid, mediaType);
        RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(strmId);
        if (null == renderer) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] "
                + "stopPlayingRemoteVideo(), streamId=" + strmId, "RtcEngineImpl.java", 0);
        synchronized (mRemoteRenderLock) {
            mId2RemoteRenderer.remove(strmId);
        }
        nativeStopPlayingRemoteVideo(uid, mediaType);
        renderer.release();
        return 0;
    }

    public int setRemoteVideoRenderMode(String uid, int mediaType, int renderMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == uid) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        StreamId strmId = new StreamId(uid, mediaType);
        RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(strmId);
        if (null == renderer) {
            return -1;
        }
        renderer.setScalingType(renderMode == RtcEngine.RENDER_MODE_FIT);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setRemoteVideoRenderMode(), streamId="
                + strmId + ", renderMode=" + renderMode, "RtcEngineImpl.java", 0);
        return 0;
    }

    public int setRemoteVideoMirrorMode(String uid, int mediaType, int mirrorMode) {
        ThreadUtils.checkIsOnMainThread();
        if (null == uid) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        StreamId strmId = new StreamId(uid, mediaType);
        RtcSurfaceViewRenderer renderer = mId2RemoteRenderer.get(strmId);
        if (null == renderer) {
            return -1;
        }
        renderer.setMirror(mirrorMode == RtcEngine.VIDEO_MIRROR_MODE_ENABLED);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setRemoteVideoMirrorMode(), streamId="
                + strmId + ", mirrorMode=" + mirrorMode, "RtcEngineImpl.java", 0);
        return 0;
    }

    /**
     * Gated on a default-camera record like the other local video calls; the mute itself is
     * applied in native code.
     */
    public int muteLocalVideoStream(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteLocalVideoStream()"
                + ", cameraId=" + cameraId
                + ", mute=" + mute, "RtcEngineImpl.java", 0);
        return nativeMuteLocalVideoStream(mute);
    }

    /**
     * Remote mute calls are plain pass-throughs with no context check, unlike the local ones that
     * need a default-camera record.
     */
    public int muteRemoteVideoStream(String uid, boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteRemoteVideoStream(), uid=" + uid
                + ", mute=" + mute, "RtcEngineImpl.java", 0);
        return nativeMuteRemoteVideoStream(uid, mute);
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteAllRemoteVideoStreams(), mute=" + mute,
                "RtcEngineImpl.java", 0);
        return nativeMuteAllRemoteVideoStreams(mute);
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setDefaultMuteAllRemoteVideoStreams()"
                + ", mute=" + mute, "RtcEngineImpl.java", 0);
        return nativeSetDefaultMuteAllRemoteVideoStreams(mute);
    }

    /**
     * Needs only the stored context; unlike enableLocalAudio, it works without the audio manager.
     */
    public int enableAudio(boolean enable) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] enableAudio(), enable=" + enable,
                "RtcEngineImpl.java", 0);
        return nativeEnableAudio(enable);
    }

    /**
     * Needs the audio manager, so it returns -1 after leaveChannel until initEngine runs again.
     * Enabling clears the manager's microphone mute; disabling leaves that mute as it is and
     * relies on native code.
     */
    public int enableLocalAudio(boolean enable) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mAdm) {
            return -1;
        }
        if (enable) {
            mAdm.setMicrophoneMute(false);
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] enableLocalAudio(), enable=" + enable,
                "RtcEngineImpl.java", 0);
        return nativeEnableLocalAudio(enable);
    }

    public int muteLocalAudioStream(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteLocalAudioStream(), mute=" + mute,
                "RtcEngineImpl.java", 0);
        return nativeMuteLocalAudioStream(mute);
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteRemoteAudioStream(), uid="
                + uid + ", mute=" + mute, "RtcEngineImpl.java", 0);
        return nativeMuteRemoteAudioStream(uid, mute);
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] muteAllRemoteAudioStreams(), mute=" + mute,
                "RtcEngineImpl.java", 0);
        return nativeMuteAllRemoteAudioStreams(mute);
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setDefaultMuteAllRemoteAudioStreams()"
                + ", mute=" + mute, "RtcEngineImpl.java", 0);
        return nativeSetDefaultMuteAllRemoteAudioStreams(mute);
    }

    /**
     * The interval is passed to native code without a range check.
     */
    public int enableAudioVolumeIndication(int interval) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] enableAudioVolumeIndication()"
                + ", interval=" + interval, "RtcEngineImpl.java", 0);
        return nativeEnableAudioVolumeIndication(interval);
    }

    /**
     * Picks speakerphone or earpiece as the manager's default device; returns -1 without a context
     * or manager.
     */
    public int setEnableSpeakerphone(boolean enable) {
        ThreadUtils.checkIsOnMainThread();
        if ((null == mContext) || (null == mAdm)) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setEnableSpeakerphone(), enable="
                + enable, "RtcEngineImpl.java", 0);
        if (enable) {
            mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
        return 0;
    }

    /**
     * Also false when uninitialized or after leaveChannel, since the manager is gone then.
     */
    public boolean isSpeakerphoneEnabled() {
        ThreadUtils.checkIsOnMainThread();
        if ((null == mContext) || (null == mAdm)) {
            return false;
        }
        return mAdm.getDefaultAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    }

    /**
     * Only a native success sets the default camera's publishing flag; any native failure is
     * returned as -1 whatever its code.
     */
    public int publishStream() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] publishStream()[[["
                + ", cameraId=" + cameraId, "RtcEngineImpl.java", 0);
        int ret = nativePublishStream();
        if (ret != 0) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] publishStream()]]]"
                + ", cameraId=" + cameraId, "RtcEngineImpl.java", 0);
        // Read by onCapturerFrame under the info lock and sent with every pushed frame.
        info.publishing = true;
        return 0;
    }

    /**
     * The flag is cleared before the native call and the native result is ignored, so this returns
     * 0 whenever the default camera has a record.
     */
    public int unpublishStream() {
        ThreadUtils.checkIsOnMainThread();
        if (null == mContext) {
            return -1;
        }
        if (null == mVdm) {
            return -1;
        }
        String cameraId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (null == info) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] unpublishStream(), cameraId=" + cameraId,
                "RtcEngineImpl.java", 0);
        info.publishing = false;
        nativeUnpublishStream();
        return 0;
    }

    /**
     * Subscription calls pass uid and media type to native code without touching the renderer map;
     * rendering still needs startPlayingRemoteVideo.
     */
    public int subscribeStream(String uid, int mediaType) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] subscribeStream(), uid="
                + uid + ", mediaType=" + mediaType, "RtcEngineImpl.java", 0);
        return nativeSubscribeStream(uid, mediaType);
    }

    public int unsubscribeStream(String uid, int mediaType) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] unsubscribeStream(), uid="
                + uid + ", mediaType=" + mediaType, "RtcEngineImpl.java", 0);
        return nativeUnsubscribeStream(uid, mediaType);
    }

    public int setAutoSubscribe(boolean autoSubscribe) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setAutoSubscribe(), autoSubscribe="
                + autoSubscribe, "RtcEngineImpl.java", 0);
        return nativeSetAutoSubscribe(autoSubscribe);
    }

    private int addInjectStreamUrl(String url, String attributes) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] addInjectStreamUrl(), url="
                + url + ", attributes=" + attributes, "RtcEngineImpl.java", 0);
        return nativeAddInjectStreamUrl(url, attributes);
    }

    private int removeInjectStreamUrl(String url) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] removeInjectStreamUrl(), url="
                + url, "RtcEngineImpl.java", 0);
        return nativeRemoveInjectStreamUrl(url);
    }

    private int seekInjectStreamUrl(String url, long pos) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] seekInjectStreamUrl(), url="
                + url + ", pos=" + pos,  "RtcEngineImpl.java", 0);
        return nativeSeekInjectStreamUrl(url, pos);
    }

    private int pauseInjectStreamUrl(String url, boolean pause) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] pauseInjectStreamUrl(), url="
                + url + ", pause=" + pause,  "RtcEngineImpl.java", 0);
        return nativePauseInjectStreamUrl(url, pause);
    }

    /**
     * Rejects null or empty names. A file is tracked only after native start returns 0, so
     * leaveChannel does not try to stop a failed start. Tracking is a set, so starting the same
     * file twice keeps one entry.
     */
    public int startPlayingMovie(String mediaFile, boolean toPublish,
                                 boolean cycle, boolean paused) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mediaFile || mediaFile.isEmpty()) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startPlayingMovie()[[["
                + ", mediaFile=" + mediaFile
                + ", toPublish=" + toPublish
                + ", cycle=" + cycle
                + ", paused=" + paused,  "RtcEngineImpl.java", 0);
        int ret = nativeStartPlayingMovie(mediaFile, toPublish, cycle, paused);
        if (ret != 0) {
            return ret;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startPlayingMovie()]]]"
                + ", mediaFile=" + mediaFile
                + ", toPublish=" + toPublish
                + ", cycle=" + cycle
                + ", paused=" + paused,  "RtcEngineImpl.java", 0);
        mLocalMovies.add(mediaFile);
        return 0;
    }

    public int stopPlayingMovie(String mediaFile) {
        ThreadUtils.checkIsOnMainThread();
        if (null == mediaFile || mediaFile.isEmpty()) {
            return -1;
        }
        if (null == mContext) {
            return -1;
        }
        // Removed from tracking before the native stop, so a native failure still drops it from
        // the set.
        mLocalMovies.remove(mediaFile);
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] stopPlayingMovie(), mediaFile="
                + mediaFile, "RtcEngineImpl.java", 0);
        return nativeStopPlayingMovie(mediaFile);
    }

    /**
     * Unlike start and stop, there is no name or context check here.
     */
    public int pausePlayingMovie(String mediaFile, boolean pause) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] pausePlayingMovie(), mediaFile="
                + mediaFile + ", pause=" + pause,  "RtcEngineImpl.java", 0);
        return nativePausePlayingMovie(mediaFile, pause);
    }

    public int setMoviePosition(String mediaFile, long pos) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] setMoviePosition(), mediaFile="
                + mediaFile + ", pos=" + pos,  "RtcEngineImpl.java", 0);
        return nativeSetMoviePosition(mediaFile, pos);
    }

    /**
     * Returns the native position unchanged, without logging.
     */
    public long getMovieCurrentPosition(String mediaFile) {
        ThreadUtils.checkIsOnMainThread();
        return nativeGetMovieCurrentPosition(mediaFile);
    }

    /**
     * The caller's info object is passed straight to native code.
     */
    public int getMovieInfo(String mediaFile, Structs.LocalMovieInfo info) {
        ThreadUtils.checkIsOnMainThread();
        return nativeGetMovieInfo(mediaFile, info);
    }

    /**
     * Pass-through with no logging.
     */
    public int setProperty(String uid, String tellWhom, String properties) {
        ThreadUtils.checkIsOnMainThread();
        return nativeSetProperty(uid, tellWhom, properties);
    }

    /**
     * Builds a JSON control message by string concatenation; a null config or null destination map
     * returns -1. Example: one destination "ch1" with uid "u" and token "t" gives {"name":
     * "ChannelMediaRelayControl", "data": {"action": "start", "destChannelInfos": {"ch1": {"uid":
     * "u", "token": "t"}}}}.
     */
    public int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration config) {
        if ((null == config) || (null == config.dstChannelId2Info)) {
            return -1;
        }
        String payload = new String();
        payload += "{";
        payload += "\"name\": \"ChannelMediaRelayControl\"";
        payload += ", ";
        payload += "\"data\": ";
        payload += "{";
        payload += "\"action\": \"start\"";
        payload += ", ";
        payload += "\"destChannelInfos\": ";
        payload += "{";
        for (Map.Entry<String, Structs.ChannelMediaInfo> e:
                config.dstChannelId2Info.entrySet()) {
            String channelId = e.getKey();
            Structs.ChannelMediaInfo info = e.getValue();
            // Entries with a null or empty channel id are left out entirely. A null info still
            // emits the channel with an empty object, and a null uid or token becomes an empty
            // string.
            if ((null == channelId) || (channelId.isEmpty())) {
                continue;
            }
            payload += "\"";
            payload += channelId;
            payload += "\": ";
            payload += "{";
            if (null != info) {
                payload += "\"uid\": \"";
                payload += ((null != info.uid) ? info.uid : "");
                payload += "\", ";
                payload += "\"token\": \"";
                payload += ((null != info.token) ? info.token : "");
                payload += "\"";
            }
            payload += "}, ";
        }
        // Drops the separator after the last destination; with no destinations the text ends in
        // "{" and is kept, giving an empty destChannelInfos object.
        if (payload.endsWith(", ")) {
            payload = payload.substring(0, payload.length() - 2);
        }
        payload += "}";
        payload += "}";
        payload += "}";
        // the payload carries tokens, so it is not logged
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] startChannelMediaRelay()",
                "RtcEngineImpl.java", 0);
        return nativeStartChannelMediaRelay(payload);
    }

    /**
     * Builds the same message as startChannelMediaRelay with action "update", so both builders
     * must change together to keep the format identical.
     */
    public int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration config) {
        if ((null == config) || (null == config.dstChannelId2Info)) {
            return -1;
        }
        String payload = new String();
        payload += "{";
        payload += "\"name\": \"ChannelMediaRelayControl\"";
        payload += ", ";
        payload += "\"data\": ";
        payload += "{";
        payload += "\"action\": \"update\"";
        payload += ", ";
        payload += "\"destChannelInfos\": ";
        payload += "{";
        for (Map.Entry<String, Structs.ChannelMediaInfo> e:
                config.dstChannelId2Info.entrySet()) {
            String channelId = e.getKey();
            Structs.ChannelMediaInfo info = e.getValue();
            if ((null == channelId) || (channelId.isEmpty())) {
                continue;
            }
            payload += "\"";
            payload += channelId;
            payload += "\": ";
            payload += "{";
            if (null != info) {
                payload += "\"uid\": \"";
                payload += ((null != info.uid) ? info.uid : "");
                payload += "\", ";
                payload += "\"token\": \"";
                payload += ((null != info.token) ? info.token : "");
                payload += "\"";
            }
            payload += "}, ";
        }
        if (payload.endsWith(", ")) {
            payload = payload.substring(0, payload.length() - 2);
        }
        payload += "}";
        payload += "}";
        payload += "}";
        // the payload carries tokens, so it is not logged
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] updateChannelMediaRelay()",
                "RtcEngineImpl.java", 0);
        return nativeUpdateChannelMediaRelay(payload);
    }

    /**
     * Takes no config because the native stop takes no payload.
     */
    public int stopChannelMediaRelay() {
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] stopChannelMediaRelay()",
                "RtcEngineImpl.java", 0);
        return nativeStopChannelMediaRelay();
    }

    /**
     * Chat and message calls forward their strings to native code without logging.
     */
    public int sendChatMsg(String toId, String message, String extraData) {
        ThreadUtils.checkIsOnMainThread();
        return nativeSendChatMsg(toId, message, extraData);
    }

    public int pubMsg(String msgId, String msgName, String toId, String data,
                      String associatedUserId, String associatedMsgId, boolean save,
                      String extendInfo) {
        ThreadUtils.checkIsOnMainThread();
        return nativePubMsg(msgId, msgName, toId, data, associatedUserId, associatedMsgId, save,
                extendInfo);
    }

    public int delMsg(String msgId, String msgName, String toId, String data) {
        ThreadUtils.checkIsOnMainThread();
        return nativeDelMsg(msgId, msgName, toId, data);
    }

    public int evictUser(String uid, int reason) {
        ThreadUtils.checkIsOnMainThread();
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] evictUser(), uid=" + uid + ", reason="
                + reason, "RtcEngineImpl.java", 0);
        return nativeEvictUser(uid, reason);
    }

    /**
     * Returns the constant version text without a native call.
     */
    public String getSdkVersion() {
        ThreadUtils.checkIsOnMainThread();
        return SDK_VER;
    }

    /**
     * Every log call in this class goes through here to native code, including the first log in
     * initEngine, which runs before native init.
     */
    public int logMessage(int level, String logText, String srcFileName, int srcFileLine) {
        return nativeLogMessage(level, logText, srcFileName, srcFileLine);
    }

    /**
     * Forwards a free-form event string to native code.
     */
    public int eventReport(String msg) {
        return nativeEventReport(msg);
    }

    /***< RtcCapturerObserver implements >***/

    @Override
    public void onCapturerStarted(RtcVideoCapturer cap, String cameraId) {
        // Capturer events are ignored until a context is stored. A start is reported as state 1
        // with error 0.
        if ((null == cap) || (null == mContext)) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] onCapturerStarted(), sourceId="
                + cameraId, "RtcEngineImpl.java", 0);
        Logging.d(TAG, "onCapturerStarted()");
        mProxy.onLocalVideoStateChanged(1, 0);
    }

    /**
     * Forwards the capturer's own state and error to the listener, then schedules a restart of
     * that camera 3 s later on the main thread.
     */
    @Override
    public void onCapturerError(RtcVideoCapturer cap, String cameraId,
                                int state, int error) {
        if ((null == cap) || (null == mContext)) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_ERROR, "[java-sdk] onCapturerError(), sourceId=" + cameraId
                + ", state=" + state + ", error=" + error, "RtcEngineImpl.java", 0);
        Logging.w(TAG, "onCapturerError(" + cameraId + ")");
        mProxy.onLocalVideoStateChanged(state, error);
        mHandler.postDelayed(new RestartCamera(cameraId), RESTART_DELAY_MS);
    }

    /**
     * Reports the first frame's delivered size to the listener; the stored capture size is not
     * changed by it.
     */
    @Override
    public void onCapturerFirstFrame(RtcVideoCapturer cap, String cameraId, int width, int height) {
        if ((null == cap) || (null == mContext)) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] onCapturerFirstFrame(), sourceId=" + cameraId
                + ", " + width + "*" + height, "RtcEngineImpl.java", 0);
        mProxy.onFirstLocalVideoFrame(width, height);
    }

    /**
     * Forwards the new size to the listener only; the stored capture size is left as it was.
     */
    @Override
    public void onCapturerFrameSize(RtcVideoCapturer cap, String cameraId, int width, int height) {
        if ((null == cap) || (null == mContext)) {
            return;
        }
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] onCapturerFrameSize(), sourceId=" + cameraId
                + ", " + width + "*" + height, "RtcEngineImpl.java", 0);
        mProxy.onLocalVideoSizeChange(width, height);
    }

    /**
     * Counts frames per camera, logs the running total at most every 30 s, and pushes each frame
     * to native code with that camera's publishing flag.
     */
    @Override
    public void onCapturerFrame(RtcVideoCapturer cap, String cameraId, VideoFrame frame) {
        if ((null == cap) || (null == frame) || (null == mContext)) {
            return;
        }
        // Milliseconds since boot; the first frame usually logs because logFrameTick starts at 0,
        // unless the device booted less than 30 s ago.
        long now = SystemClock.elapsedRealtimeNanos() / 1000L / 1000L;
        long logFrames = 0;
        boolean publishing;
        // The publishing flag and counters are read and updated together under the lock; logging
        // and the native push happen outside it.
        synchronized (mLocalInfoLock) {
            LocalVideoInfo info = mId2LocalInfo.get(cameraId);
            if (null == info) {
                return;
            }
            publishing = info.publishing;
            ++info.totalFrames;
            long elapsed = now - info.logFrameTick;
            // E.g. with a tick of 100000 ms, now at 129999 ms gives 29999 and no log; at 130000 ms
            // the total is logged and the tick moves to 130000.
            if (elapsed >= (LOG_FRAME_INTERVAL * 1000L)) {
                info.logFrameTick = now;
                logFrames = info.totalFrames;
            }
        }
        if (logFrames > 0) {
            logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] onCapturerVideoFrame()"
                    + ", sourceId=" + cameraId
                    + ", totalFrames=" + logFrames, "RtcEngineImpl.java", 0);
        }
        // Frames from cameras without a record returned earlier, so only known cameras reach
        // native code.
        nativePushVideoFrame(frame, publishing);
    }

    /***< RtcCapturerObserver implements end >***/

    /***< WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback >***/

    @Override
    public synchronized void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples samples) {
        // Every recorder buffer is counted, including those that produce no log line.
        ++mTotalFrames;
        long now = SystemClock.elapsedRealtimeNanos() / 1000L / 1000L;
        long elapsed = now - mLogFrameTick;
        // Most buffers return here; a total is logged only once 30000 ms have passed since the
        // last log.
        if (elapsed < (LOG_FRAME_INTERVAL * 1000L)) {
            return;
        }
        mLogFrameTick = now;
        logMessage(RtcEngine.SDK_LOG_INFO, "[java-sdk] onCapturerAudioFrame()"
                + ", totalFrames=" + mTotalFrames, "RtcEngineImpl.java", 0);
    }

    /***< WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback end >***/

    /***< RtcEngineYuvListener interface implements >***/

    @Override
    public void onLocalVideoFrame(String cameraId, VideoFrame frame) {
        // Looks up the renderer under the lock and renders outside it, so rendering does not hold
        // the lock while the main thread swaps renderers.
        if (null == cameraId || null == frame) {
            return;
        }
        RtcSurfaceViewRenderer renderer;
        synchronized (mLocalInfoLock) {
            LocalVideoInfo info = mId2LocalInfo.get(cameraId);
            if (null == info) {
                return;
            }
            renderer = info.renderer;
        }
        // Frames are dropped while no renderer is bound.
        if (null != renderer) {
            renderer.onFrame(frame);
        }
    }

    /**
     * Builds a key from uid and media type; frames for streams without a bound renderer are
     * dropped.
     */
    @Override
    public void onRemoteVideoFrame(String uid, int mediaType, VideoFrame frame) {
        if (null == uid || null == frame) {
            return;
        }
        StreamId strmId = new StreamId(uid, mediaType);
        RtcSurfaceViewRenderer renderer;
        synchronized (mRemoteRenderLock) {
            renderer = mId2RemoteRenderer.get(strmId);
        }
        if (null != renderer) {
            renderer.onFrame(frame);
        }
    }

    /***< RtcEngineYuvListener interface implements end >***/

    private static class LocalVideoInfo {
        /**
         * Null until enableLocalVideo or the monitor creates it; cleared when local video is
         * disabled.
         */
        private RtcVideoCapturer capturer;
        private RtcSurfaceViewRenderer renderer;
        /**
         * Set by enableLocalVideo; the monitor acts only on records where this is true.
         */
        private boolean toOpenCapturer = false;
        /**
         * Requested capture size; the encoder and HD calls keep its area at least that of the max
         * output size.
         */
        private int capWidth = DEFAULT_SD_W;
        private int capHeight = DEFAULT_SD_H;
        private int maxOutWidth = DEFAULT_SD_W;
        private int maxOutHeight = DEFAULT_SD_H;
        /**
         * Max output frame rate, also used as the capture rate whenever a capturer is started.
         */
        private int maxOutFps = 10;
        private int orientationMode = 0;
        /**
         * Volatile because it is written on the main thread without the lock.
         */
        private volatile boolean publishing = false;
        /**
         * Per-camera frame total and millisecond time of its last log, both changed only in
         * onCapturerFrame under the info lock.
         */
        private volatile long totalFrames = 0;
        private volatile long logFrameTick = 0;
    }

    /**
     * Key for remote renderers: one renderer per pair of uid and media type.
     */
    private static class StreamId {
        public final String uid;
        public final int mediaType;

        StreamId(String userId, int media) {
            this.uid = userId;
            this.mediaType = media;
        }

        @Override
        public int hashCode() {
            // Hashes the joined text, so ("u1", 23) and ("u12", 3) share the hash of "u123";
            // equals still tells them apart, so they only share a bucket.
            return (this.uid + this.mediaType).hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (null == other) {
                return false;
            }
            if (this == other) {
                return true;
            }
            if (this.getClass() != other.getClass()) {
                return false;
            }
            StreamId ret = (StreamId) other;
            // Needs a non-null uid; every place that builds a key rejects a null uid first or
            // takes the key from the map.
            return this.uid.equals(ret.uid) && (this.mediaType == ret.mediaType);
        }
    }

    /**
     * Delayed task posted after a capturer error; it stops and restarts that camera's capturer
     * with its stored size and fps.
     */
    private class RestartCamera implements Runnable {
        private final String cameraId;

        public RestartCamera(String id) {
            this.cameraId = id;
        }

        @Override
        public void run() {
            if ((null == mContext) || (null == mVdm)) {
                return;
            }
            LocalVideoInfo info = mId2LocalInfo.get(this.cameraId);
            // Does nothing if the capturer was disposed in the meantime, for example by disabling
            // local video.
            if ((null == info) || (null == info.capturer)) {
                return;
            }
            info.capturer.stop();
            info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
        }
    }

    /**
     * Periodic main-looper task that creates and starts capturers for cameras marked to open but
     * lacking one, then re-posts itself every 3 s.
     */
    private class MonitorCameras implements Runnable {
        @Override
        public void run() {
            // Returning here also skips the re-post, which ends the monitor loop.
            if ((null == mContext) || (null == mVdm)) {
                return;
            }
            for (Map.Entry<String, LocalVideoInfo> e : mId2LocalInfo.entrySet()) {
                String id = e.getKey();
                LocalVideoInfo info = e.getValue();
                if (!info.toOpenCapturer) {
                    continue;
                }
                // An existing capturer is left alone; only a missing one is created and started,
                // and a failed creation is tried again on the next run.
                if (null == info.capturer) {
                    info.capturer = mVdm.createCapturer(id);
                    if (null == info.capturer) {
                        continue;
                    }
                    info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
                }
            }
            Logging.d(TAG, "MonitorCameras.run()");
            mHandler.postDelayed(mMonitor, MONITOR_DELAY_MS);
        }
    }

    /***< JNI native APIs >***/

    private native int nativeInitEngine(RtcEngineListener listener,
                                        RtcEngineYuvListener yuvListener, String params, String info);

    private native long nativeGetNativeHandle();

    private native int nativeGetConnectionState();

    /**
     * Receives the five parts assembled in logDeviceInfo.
     */
    private native int nativeSetDeviceInfo(String platform, String version, String os,
                                           String model, String hw);

    /**
     * Called only after the Java-side teardown in leaveChannel.
     */
    private native int nativeLeaveChannel();

    private native int nativeJoinChannel(String channelId, String uid, String token, String properties);

    private native int nativeSetChannelProfile(int profile);

    private native int nativeSetClientRole(int role);

    private native int nativeEnableVideo(boolean enable);

    private native int nativeEnableLocalVideo(boolean enable);

    private native int nativeSetCameraFlipMode(boolean horizontalFlip, boolean verticalFlip);

    private native int nativeCorrectCameraKeystoning(float fromX, float fromY,
                                                     float toX, float toY);

    private native int nativeResetCameraKeystoning();

    private native int nativeSetVideoEncoderConfiguration(int maxWidth, int maxHeight, int maxFps,
                                                          int orientationMode);

    private native int nativeStartPlayingRemoteVideo(String uid, int mediaType);

    private native int nativeStopPlayingRemoteVideo(String uid, int mediaType);

    private native int nativeMuteLocalVideoStream(boolean mute);

    private native int nativeMuteRemoteVideoStream(String uid, boolean mute);

    private native int nativeMuteAllRemoteVideoStreams(boolean mute);

    private native int nativeSetDefaultMuteAllRemoteVideoStreams(boolean mute);

    private native int nativeEnableAudio(boolean enable);

    private native int nativeEnableLocalAudio(boolean enable);

    private native int nativeMuteLocalAudioStream(boolean mute);

    private native int nativeMuteRemoteAudioStream(String uid, boolean mute);

    private native int nativeMuteAllRemoteAudioStreams(boolean mute);

    private native int nativeSetDefaultMuteAllRemoteAudioStreams(boolean mute);

    private native int nativeEnableAudioVolumeIndication(int interval);

    private native int nativePublishStream();

    private native int nativeUnpublishStream();

    private native int nativeSubscribeStream(String uid, int mediaType);

    private native int nativeUnsubscribeStream(String uid, int mediaType);

    private native int nativeSetAutoSubscribe(boolean autoSub);

    private native int nativeAddInjectStreamUrl(String url, String attrs);

    private native int nativeRemoveInjectStreamUrl(String url);

    private native int nativeSeekInjectStreamUrl(String url, long offset);

    private native int nativePauseInjectStreamUrl(String url, boolean pause);

    private native int nativeStartPlayingMovie(String file, boolean toPublish, boolean cycle,
                                               boolean paused);

    private native int nativeStopPlayingMovie(String file);

    private native int nativePausePlayingMovie(String file, boolean pause);

    private native int nativeSetMoviePosition(String file, long pos);

    private native long nativeGetMovieCurrentPosition(String file);

    private native int nativeGetMovieInfo(String file, Structs.LocalMovieInfo outputInfo);

    /**
     * Takes the JSON text built by the relay start method; the update method below takes the same
     * format.
     */
    private native int nativeStartChannelMediaRelay(String jsonConfig);

    private native int nativeUpdateChannelMediaRelay(String jsonConfig);

    private native int nativeStopChannelMediaRelay();

    private native int nativeRenewToken(String token);

    /**
     * Called for each frame from a known camera, with the publishing flag read under the info
     * lock.
     */
    private native int nativePushVideoFrame(VideoFrame frame, boolean publishing);

    private native int nativeSetProperty(String uid, String tellWhom, String properties);

    private native int nativeSendChatMsg(String toId, String message, String extraData);

    private native int nativePubMsg(String id, String name, String to, String payload,
                                    String associatedUserId, String associatedMsgId, boolean save,
                                    String extendInfo);

    private native int nativeDelMsg(String id, String name, String to, String payload);

    private native int nativeEvictUser(String uid, int reason);

    /**
     * Native end of every logMessage call.
     */
    private native int nativeLogMessage(int level, String msg, String filePath, int line);

    private native int nativeEventReport(String event);
}
