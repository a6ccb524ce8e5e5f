/*
 * Picks a camera API, gives the device's cameras fixed source IDs, and builds RtcVideoCapturer
 * instances for them. init must create the enumerator first; until it has, getOnlineSourceIds and
 * createCapturer return null. getOnlineSourceIdNames is the step they share. It numbers front
 * cameras before back ones as "camera#N", or, when multi-camera mode is off, maps only the first
 * of them to "default_source_id". createCapturer looks up the requested ID in that map and, when
 * no ID was given, falls back to whichever camera can be opened.
 */
package gardavex.rtc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.chwebrtc.Camera1Enumerator;
import org.chwebrtc.Camera2Enumerator;
import org.chwebrtc.CameraEnumerator;
import org.chwebrtc.CameraVideoCapturer;
import org.chwebrtc.Logging;
import org.chwebrtc.ThreadUtils;

/**
 * 视频管理类。
 */
public class RtcVideoManager {
    private static final String TAG = "RtcVideoManager";
    private static final String CAMERA_D = "default_source_id"; // 伪摄像头
    private static final String CAMERA_N = "camera#"; // 伪摄像头
    /**
     * This caps the IDs accepted by isValidSourceId and listed by getDefaultSourceIds at camera#1
     * to camera#4. getOnlineSourceIdNames does not apply the cap.
     */
    private static final int MAX_N = 4;  // 伪摄像头最大个数

    private final Context mContext;
    private final RtcVideoCapturer.RtcCapturerObserver mObserver;
    /**
     * Chooses the ID scheme. It also decides switching: capturers get switchCamera only when this
     * is false.
     */
    private final boolean mEnableMultiCamera; // 是否多个摄像头
    private CameraEnumerator mEnumerator;

    /**
     * 创建视频实例。
     * @param context 应用 Context 句柄
     * @param observer 视频观察者
     * @param enableMultiCamera 是否多个摄像头
     */
    public static RtcVideoManager create(
        Context context,
        RtcVideoCapturer.RtcCapturerObserver observer,
        boolean enableMultiCamera) {
        ThreadUtils.checkIsOnMainThread();
        if ((context == null) || (observer == null)) {
            return null;
        }
        return new RtcVideoManager(context, observer, enableMultiCamera);
    }

    private RtcVideoManager(
        Context context,
        RtcVideoCapturer.RtcCapturerObserver observer,
        boolean enableMultiCamera) {
        mContext = context;
        mObserver = observer;
        mEnableMultiCamera = enableMultiCamera;
    }

    /**
     * 初始化采集实例。
     * @return 返回 true 表示成功，否则失败
     */
    public boolean init() {
        ThreadUtils.checkIsOnMainThread();
        // Once the enumerator exists, later calls reuse it and check devices again.
        if (mEnumerator != null) {
            String[] devs = mEnumerator.getDeviceNames();
            return ((devs != null) && (devs.length > 0));
        }
        // Camera2 is preferred when the context supports it. Otherwise Camera1 is used with
        // capture to texture enabled.
        if (Camera2Enumerator.isSupported(mContext)) {
            Logging.d(TAG, "Creating dummy capturer using camera2 API");
            mEnumerator = new Camera2Enumerator(mContext);
        }
        else {
            Logging.d(TAG, "Creating dummy capturer using camera1 API (capture to texture)");
            mEnumerator = new Camera1Enumerator(true);
        }
        String[] devs = mEnumerator.getDeviceNames();
        // mEnumerator stays set when this returns false; a later init() checks devices again.
        return ((devs != null) && (devs.length > 0));
    }

    /**
     * 判断视频源 ID 是否有效。
     * @param sourceId 视频源 ID
     * @return 有效返回 true
     */
    public boolean isValidSourceId(final String sourceId) {
        if ((sourceId == null) || sourceId.isEmpty()) {
            return false;
        }
        boolean ret = false;
        // In multi-camera mode only camera#1 to camera#4 are valid, so "camera#5" gives false. In
        // single mode only default_source_id is valid.
        if (mEnableMultiCamera) {
            for (int i = 1; i <= MAX_N; i++) {
                if (sourceId.equals(CAMERA_N + i)) {
                    return true;
                }
            }
        }
        else {
            ret = sourceId.equals(CAMERA_D);
        }
        return ret;
    }

    /**
     * 获取默认设备视频源 ID。
     * @return 视频源 ID
     */
    public String getDefaultSourceId() {
        if (mEnableMultiCamera) {
            // The concatenation yields "camera#1".
            return CAMERA_N + 1;
        }
        else {
            return CAMERA_D;
        }
    }

    /**
     * 获取默认设备视频源 ID 集合。
     * @return 视频源 ID 集合
     */
    public String[] getDefaultSourceIds() {
        if (mEnableMultiCamera) {
            String[] sourceIds = new String[MAX_N];
            for (int i = 1; i <= MAX_N; i++) {
                sourceIds[i - 1] = CAMERA_N + i;
            }
            return sourceIds;
        }
        else {
            return new String[]{CAMERA_D};
        }
    }

    /**
     * 获取系统视频源 ID 集合。
     * @return 视频源 ID 集合。视频源 ID 格式："camera#1", "camera#2", ... 或 "default_source_id"
     */
    public String[] getOnlineSourceIds() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnumerator == null) {
            return null;
        }
        Map<String, String> id2Name = getOnlineSourceIdNames();
        if ((id2Name == null) || id2Name.isEmpty()) {
            return null;
        }
        // The array follows HashMap iteration order, not the camera numbering.
        String[] sourceIds = new String[id2Name.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : id2Name.entrySet()) {
            sourceIds[i++] = entry.getKey();
        }
        return sourceIds;
    }

    /*
     * 先为前置摄像头编号，再为后置摄像头编号，例如：
     * "camera#1", "Front-facing camera";
     * "camera#2", "Front-facing camera";
     * "camera#3", "Back-facing camera";
     * 单摄像头模式下只保留 "camera#1"，并映射为 "default_source_id"。
     */
    private Map<String, String> getOnlineSourceIdNames() {
        String[] devs = mEnumerator.getDeviceNames();
        if ((devs == null) || (devs.length <= 0)) {
            return null;
        }
        Map<String, String> id2Name = new HashMap<String, String>();
        // The counter carries over from the front loop to the back loop, so back cameras are
        // numbered after all front ones. Example: devices [back0, front1] give camera#1 = front1
        // and camera#2 = back0.
        int id = 1;
        for (String dev : devs) {
            if (mEnumerator.isFrontFacing(dev)) {
                id2Name.put(CAMERA_N + id, dev);
                id++;
            }
        }
        for (String dev : devs) {
            if (!mEnumerator.isFrontFacing(dev)) {
                id2Name.put(CAMERA_N + id, dev);
                id++;
            }
        }
        if (id2Name.isEmpty()) {
            return null;
        }
        if (!mEnableMultiCamera) {
            // Single mode keeps only camera#1, which is the first front camera if there is one,
            // else the first back camera.
            String dev = id2Name.get(CAMERA_N + 1);
            id2Name.clear();
            id2Name.put(CAMERA_D, dev);
        }
        return id2Name;
    }

    /**
     * 创建采集实例。
     * @param videoId 视频源 ID。若为 null 或值为空字符串，则创建默认的摄像头实例（前置优先）。
     * @return 成功返回非 null，失败为 null
     */
    public RtcVideoCapturer createCapturer(String videoId) {
        ThreadUtils.checkIsOnMainThread();
        String sourceId = videoId;
        if ((videoId == null) || videoId.isEmpty()) {
            // An omitted ID falls back to camera#1 or default_source_id, depending on the mode.
            sourceId = getDefaultSourceId();
        }
        if (mEnumerator == null) {
            return null;
        }
        Map<String, String> id2Name = getOnlineSourceIdNames();
        if ((id2Name == null) || id2Name.isEmpty()) {
            return null;
        }
        // 若 sourceId 可用，则使用它。
        // 若 sourceId 不可用，则
        // 若调用方指定了 videoId，则返回 null。
        // 若未指定 videoId，则尝试创建其他摄像头。
        RtcVideoCapturer rtcCapturer = createCapturerBySourceId(sourceId, id2Name, !mEnableMultiCamera);
        if (rtcCapturer != null) {
            return rtcCapturer;
        }
        // The fallback is tried only when the caller gave no ID; an explicit ID that is missing
        // returns null.
        if ((videoId == null) || videoId.isEmpty()) {
            rtcCapturer = createCapturerAuto(sourceId, id2Name, !mEnableMultiCamera);
        }
        return rtcCapturer;
    }

    private RtcVideoCapturer createCapturerBySourceId(
        String sourceId,
        Map<String, String> id2Name,
        boolean enableSwitch) {
        if ((sourceId == null) || (id2Name == null)) {
            return null;
        }
        RtcVideoCapturer rtcCapturer = null;
        // "camera#1", "device_name" --> "camera#1", "Front-facing camera";
        for (Map.Entry<String, String> entry : id2Name.entrySet()) {
            String sid = entry.getKey();
            String dev = entry.getValue();
            if (!sid.equals(sourceId)) {
                continue;
            }
            // The facing comes from the enumerator, so isFrontFacing is correct before any switch.
            rtcCapturer = RtcVideoCapturer.create(mObserver, sourceId, enableSwitch, mEnumerator.isFrontFacing(dev));
            if (rtcCapturer != null) {
                // The wrapper is also passed as the events handler, so camera errors reach its
                // onCameraError.
                CameraVideoCapturer capturer = mEnumerator.createCapturer(dev, rtcCapturer);
                if (capturer != null) {
                    rtcCapturer.init(mContext, capturer);
                }
                else {
                    rtcCapturer = null;
                }
            }
            // Only the entry matching sourceId is tried, and the loop stops after it whatever the
            // outcome.
            break;
        }
        return rtcCapturer;
    }

    private RtcVideoCapturer createCapturerAuto(
        String sourceId,
        Map<String, String> id2Name,
        boolean enableSwitch) {
        if ((sourceId == null) || (id2Name == null)) {
            return null;
        }
        RtcVideoCapturer rtcCapturer = null;
        // "camera#1", "device_name" --> "camera#1", "Front-facing camera";
        for (Map.Entry<String, String> entry : id2Name.entrySet()) {
            String camId = entry.getKey();
            String dev = entry.getValue();
            if (mEnumerator.isFrontFacing(dev)) {
                Logging.d(TAG, "Creating front facing camera capturer");
                rtcCapturer = RtcVideoCapturer.create(mObserver, sourceId, enableSwitch, true);
            }
            else {
                Logging.d(TAG, "Creating back facing camera capturer");
                rtcCapturer = RtcVideoCapturer.create(mObserver, sourceId, enableSwitch, false);
            }
            if (rtcCapturer == null) {
                break;
            }
            CameraVideoCapturer capturer = mEnumerator.createCapturer(dev, rtcCapturer);
            if (capturer != null) {
                rtcCapturer.init(mContext, capturer);
                break;
            }
            // A failed device is dropped so the loop tries the next one; if every device fails,
            // the result is null.
            rtcCapturer = null;
        }
        return rtcCapturer;
    }
}
