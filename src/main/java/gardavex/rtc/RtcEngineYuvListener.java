package gardavex.rtc;

import org.chwebrtc.VideoFrame;

/**
 * Video frames that the single-camera engine (RtcEngineImpl) hands back for rendering.
 */
public interface RtcEngineYuvListener {
    void onLocalVideoFrame(String cameraId, VideoFrame frame);

    void onRemoteVideoFrame(String uid, int mediaType, VideoFrame frame);
}
