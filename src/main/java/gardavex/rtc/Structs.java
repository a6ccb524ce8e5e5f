/*
 * Plain holder classes with public fields, passed as arguments and results of engine calls. None
 * declares methods or constructors, so callers create them with new and fill the fields directly.
 */
package gardavex.rtc;

import java.util.Map;

/**
 * Data passed between the engine and its callers: statistics (filled by the media engine),
 * camera, relay and transcoding settings.
 */
public class Structs {

    public static class RtcStats {
    }

    public static class LocalVideoStats {
    }

    public static class RemoteVideoStats {
    }

    public static class LocalAudioStats {
    }

    public static class RemoteAudioStats {
    }

    public static class LastmileProbeResult {
    }

    public static class LastmileProbeConfig {
    }

    public static class LocalMovieInfo {
    }

    /**
     * Pairs a camera id with whether that camera faces the front.
     */
    public static class OpenedCameraInfo {
        public String cameraId;
        public boolean isFrontFacing;
    }

    public static class ChannelMediaInfo {
        public String uid;
        public String token;
    }

    public static class ChannelMediaRelayConfiguration {
        /**
         * Maps each key string to its own uid and token pair. The field stays null until a caller
         * sets it.
         */
        public Map<String, ChannelMediaInfo> dstChannelId2Info;
    }

    /**
     * Places one stream in the LiveTranscoding frame at x and y with the given width and height.
     * Nothing here checks the values, so their ranges are up to the caller.
     */
    public static class TranscodingStream {
        public String uid;
        public int type;
        public String sourceId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
    }

    /**
     * Every int defaults to 0 and transcodingStreams to null, so a caller must set each value it
     * needs.
     */
    public static class LiveTranscoding {
        public int width;
        public int height;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGop;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public TranscodingStream[] transcodingStreams;
    }
}
