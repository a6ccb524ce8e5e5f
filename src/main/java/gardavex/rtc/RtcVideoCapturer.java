/*
 * Wraps a CameraVideoCapturer for one source ID and turns its camera, switch, start and frame
 * callbacks into calls on one RtcCapturerObserver, each tagged with this instance and the source
 * ID. The public methods check that they run on the main thread. The expected order is create,
 * init, start, optional switchCamera, stop, then dispose. init hands this object to the capturer
 * as its CapturerObserver, so start results and frames come back through onCapturerStarted and
 * onFrameCaptured. Frame sizes are tracked across frames, so the observer hears about the first
 * frame and later size changes apart from the per-frame call.
 */
package gardavex.rtc;

import android.content.Context;

import org.chwebrtc.CameraVideoCapturer;
import org.chwebrtc.CapturerObserver;
import org.chwebrtc.Logging;
import org.chwebrtc.SurfaceTextureHelper;
import org.chwebrtc.ThreadUtils;
import org.chwebrtc.VideoFrame;

/**
 * 视频采集封装类。
 */
public class RtcVideoCapturer implements CameraVideoCapturer.CameraSwitchHandler,
    CameraVideoCapturer.CameraEventsHandler, CapturerObserver {
    private static final String TAG = "RtcVideoCapturer";

    /**
     * 视频采集观察者接口
     */
    public interface RtcCapturerObserver {
        /**
         * 采集开始成功回调函数
         * @param capturer 视频采集实例
         * @param sourceId 视频源 ID
         */
        void onCapturerStarted(RtcVideoCapturer capturer, String sourceId);

        /**
         * 采集视频大小变化回调函数
         * @param capturer 视频采集实例
         * @param sourceId 视频源 ID
         * @param width 视频宽度
         * @param height 视频高度
         */
        void onCapturerFrameSize(RtcVideoCapturer capturer, String sourceId, int width, int height);

        /**
         * 采集第一帧视频回调函数
         * @param capturer 视频采集实例
         * @param sourceId 视频源 ID
         * @param width 视频宽度
         * @param height 视频高度
         */
        void onCapturerFirstFrame(RtcVideoCapturer capturer, String sourceId, int width, int height);

        /**
         * 采集到一帧视频的回调函数
         * @param capturer 视频采集实例
         * @param sourceId 视频源 ID
         * @param frame 视频帧数据（包括：宽、高、旋转角）
         */
        void onCapturerFrame(RtcVideoCapturer capturer, String sourceId, VideoFrame frame);

        /**
         * 采集出错回调函数。
         * @param capturer 视频采集实例
         * @param sourceId 视频源 ID
         * @param category 错误类别，固定为 3
         * @param reason 1：其他错误；2：无摄像头权限；3：摄像头被占用或断开；4：摄像头被禁用
         */
        void onCapturerError(RtcVideoCapturer capturer, String sourceId, int category, int reason);
    }

    private final RtcCapturerObserver mObserver;
    private final String mSourceId;
    private final boolean mEnableSwitch;
    private CameraVideoCapturer mCapturer;
    private SurfaceTextureHelper mTexture;
    private boolean mStarted = false;
    /**
     * Volatile, so a facing written by onCameraSwitchDone is visible to callers of isFrontFacing
     * on other threads.
     */
    private volatile boolean mIsFrontFacing;

    /**
     * The -1 values mean no frame has been seen yet; the first frame overwrites them.
     */
    private int mLastWidth = -1;
    private int mLastHeight = -1;
    /**
     * onFirstFrameAvailable clears this again, so the frame after that event is reported as a
     * first frame once more.
     */
    private volatile boolean mFirstFrameCalled = false;

    private RtcVideoCapturer(RtcCapturerObserver observer, String sourceId, boolean enableSwitch, boolean isFrontFacing) {
        mObserver = observer;
        // A null source ID becomes an empty string, so getSourceId, the logs and the observer
        // calls never receive null.
        mSourceId = (sourceId != null) ? sourceId : "";
        mEnableSwitch = enableSwitch;
        mIsFrontFacing = isFrontFacing;
    }

    /**
     * 创建视频采集实例。
     * @param observer 视频采集观察者
     * @param sourceId 视频源 ID
     * @param enableSwitch 是否开启视频采集切换能力
     * @param isFrontFacing 是否前置摄像头
     * @return 成功返回非 null
     */
    public static RtcVideoCapturer create(RtcCapturerObserver observer, String sourceId,
        boolean enableSwitch, boolean isFrontFacing) {
        ThreadUtils.checkIsOnMainThread();
        // Refusing a null observer means every callback below can call mObserver without a null
        // check.
        if (observer == null) {
            return null;
        }
        return new RtcVideoCapturer(observer, sourceId, enableSwitch, isFrontFacing);
    }

    /**
     * 初始化采集实例。
     * @param context 应用 Context 句柄
     * @param capturer 视频采集器
     * @return 成功返回 true
     */
    public boolean init(Context context, CameraVideoCapturer capturer) {
        ThreadUtils.checkIsOnMainThread();
        // init succeeds only once per lifetime of a capturer: while a capturer or texture is held,
        // it returns false. dispose clears both, which lets init run again.
        if ((context == null) || (capturer == null) || (mCapturer != null) || (mTexture != null)) {
            return false;
        }
        // The helper thread is named after the source, and it shares the EGL context of
        // RtcSurfaceViewRenderer, so the captured textures live in that context.
        mTexture = SurfaceTextureHelper.create("CaptureThread-" + mSourceId,
            RtcSurfaceViewRenderer.getEglBaseContext());
        if (mTexture == null) {
            return false;
        }
        // This instance is passed as the CapturerObserver, and the capturer is stored only after
        // initialize returns.
        capturer.initialize(mTexture, context, this);
        mCapturer = capturer;
        return true;
    }

    /**
     * 销毁采集实例。
     */
    public void dispose() {
        ThreadUtils.checkIsOnMainThread();
        // Before a successful init this is a no-op.
        if ((mCapturer == null) || (mTexture == null)) {
            return;
        }
        // The capturer is released before the texture helper it was initialized with.
        mCapturer.dispose();
        mCapturer = null;
        mStarted = false;
        mTexture.dispose();
        mTexture = null;
    }

    /**
     * 获取视频源 ID。
     * @return 视频源 ID
     */
    public String getSourceId() {
        return mSourceId;
    }

    /**
     * 是否前置摄像头。
     * @return 返回 true 表示为前置摄像头，否则为后置摄像头
     */
    public boolean isFrontFacing() {
        return mIsFrontFacing;
    }

    /**
     * 开始视频采集。
     * 采集成功开始后，回调 onCapturerStarted 通知给上层。
     * @param w 视频宽度
     * @param h 视频高度
     * @param framerate 采集帧率
     */
    public void start(int w, int h, int framerate) {
        ThreadUtils.checkIsOnMainThread();
        if ((mCapturer == null) || mStarted) {
            return;
        }
        // Failures are only logged. A successful start is reported later through
        // onCapturerStarted(true).
        try {
            mStarted = true;
            mCapturer.startCapture(w, h, framerate);
        }
        catch (Exception e) {
            Logging.w(TAG, "Failed to start capturer [" + mSourceId + "]");
        }
    }

    /**
     * 停止视频采集。
     */
    public void stop() {
        ThreadUtils.checkIsOnMainThread();
        if ((mCapturer == null) || !mStarted) {
            return;
        }
        try {
            mStarted = false;
            mCapturer.stopCapture();
        }
        catch (Exception e) {
            Logging.w(TAG, "Failed to stop capturer [" + mSourceId + "]");
        }
    }

    /**
     * 切换前后摄像头。
     * 结果通过 onCameraSwitchDone 或 onCameraSwitchError 回调。
     */
    public void switchCamera() {
        ThreadUtils.checkIsOnMainThread();
        // Switching is ignored unless the instance was created with switching enabled and capture
        // is running.
        if ((mCapturer == null) || !mEnableSwitch || !mStarted) {
            return;
        }
        try {
            mCapturer.switchCamera(this);
        }
        catch (Exception e) {
            Logging.w(TAG, "Failed to switch camera [" + mSourceId + "]");
        }
    }

    // CameraSwitchHandler interface

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        Logging.d(TAG, "onCameraSwitchDone(front : " + isFrontCamera + ") [" + mSourceId + "]");
        // The facing reported by the switch result becomes the value returned by isFrontFacing.
        mIsFrontFacing = isFrontCamera;
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        Logging.w(TAG, "onCameraSwitchError(" + errorDescription + ") [" + mSourceId + "]");
    }

    // CameraEventsHandler interface

    @Override
    public void onCameraOpening(String cameraName) {
        Logging.d(TAG, "onCameraOpening(" + cameraName + ") [" + mSourceId + "]");
    }

    @Override
    public void onCameraClosed() {
        Logging.d(TAG, "onCameraClosed() [" + mSourceId + "]");
    }

    @Override
    public void onCameraDisconnected() {
        Logging.w(TAG, "onCameraDisconnected() [" + mSourceId + "]");
        // A disconnect is reported as category 3, reason 3, the same code as a camera in use.
        mObserver.onCapturerError(this, mSourceId, 3, 3);
    }

    @Override
    public void onCameraError(String errorDescription) {
        Logging.w(TAG, "onCameraError(" + errorDescription + ") [" + mSourceId + "]");
        // The description text is mapped to a reason code, checked in this order, and the first
        // match wins: permission text gives 2, CAMERA_IN_USE gives 3, CAMERA_DISABLED gives 4, and
        // anything else gives 1.
        if (errorDescription.contains("without camera permission")) {
            mObserver.onCapturerError(this, mSourceId, 3, 2);
        }
        else if (errorDescription.contains("CAMERA_IN_USE")) {
            mObserver.onCapturerError(this, mSourceId, 3, 3);
        }
        else if (errorDescription.contains("CAMERA_DISABLED")) {
            mObserver.onCapturerError(this, mSourceId, 3, 4);
        }
        else {
            mObserver.onCapturerError(this, mSourceId, 3, 1);
        }
    }

    @Override
    public void onFirstFrameAvailable() {
        Logging.d(TAG, "onFirstFrameAvailable() [" + mSourceId + "]");
        mFirstFrameCalled = false;
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        Logging.w(TAG, "onCameraFreezed() [" + mSourceId + "]");
        // A freeze goes through onCameraError, so its reason is derived from the freeze
        // description.
        onCameraError(errorDescription);
    }

    // CapturerObserver interface

    @Override
    public void onCapturerStarted(boolean success) {
        // A failed start is only swallowed here; the observer is not told.
        if (!success) {
            return;
        }
        Logging.d(TAG, "onCapturerStarted() [" + mSourceId + "]");
        mObserver.onCapturerStarted(this, mSourceId);
    }

    @Override
    public void onCapturerStopped() {
        Logging.d(TAG, "onCapturerStopped() [" + mSourceId + "]");
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        if (frame == null) {
            return;
        }
        // Rotated sizes are used, so a 640x480 buffer with rotation 90 is reported as 480x640.
        int w = frame.getRotatedWidth();
        int h = frame.getRotatedHeight();
        int r = frame.getRotation();
        Logging.v(TAG, "onFrameCaptured(w : " + w + ", h : " + h + ", r : " + r + ") [" + mSourceId + "]");
        if (!mFirstFrameCalled) {
            mFirstFrameCalled = true;
            // The size is stored before the size check below, so the first frame never also
            // triggers onCapturerFrameSize. Example: a first frame of 640x480 gives only
            // onCapturerFirstFrame, and a next frame of 480x640 gives onCapturerFrameSize(480,
            // 640).
            mLastWidth = w;
            mLastHeight = h;
            mObserver.onCapturerFirstFrame(this, mSourceId, w, h);
        }
        if ((w != mLastWidth) || (h != mLastHeight)) {
            mLastWidth = w;
            mLastHeight = h;
            mObserver.onCapturerFrameSize(this, mSourceId, w, h);
        }
        // Every non-null frame is forwarded, always after any first-frame or size callback for it.
        mObserver.onCapturerFrame(this, mSourceId, frame);
    }
}
