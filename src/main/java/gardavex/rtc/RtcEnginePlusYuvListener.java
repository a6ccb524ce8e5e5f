package gardavex.rtc;

import org.chwebrtc.VideoFrame;

/**
 * Video frames that the engine hands back for rendering: the local camera, a remote stream and a
 * movie file.
 */
public interface RtcEnginePlusYuvListener {
    void onLocalVideoFrame(String sourceId, VideoFrame videoFrame);

    void onRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, VideoFrame videoFrame);

    void onMovieFrame(String uid, String mediaFile, VideoFrame videoFrame);
}
