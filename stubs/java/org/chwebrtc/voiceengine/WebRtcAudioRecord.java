/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * There is no recorder here: the registered callback gets the samples that a recorder hands to
 * onSamplesRecorded.
 */
package org.chwebrtc.voiceengine;

public class WebRtcAudioRecord {
    private static WebRtcAudioRecordSamplesReadyCallback audioSamplesReadyCallback = null;

    /** Receives each buffer of recorded samples. */
    public interface WebRtcAudioRecordSamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /** One buffer of recorded PCM samples. */
    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static void setOnAudioSamplesReady(WebRtcAudioRecordSamplesReadyCallback callback) {
        audioSamplesReadyCallback = callback;
    }

    /** Hands one recorded buffer to the registered callback. */
    public static void onSamplesRecorded(AudioSamples samples) {
        WebRtcAudioRecordSamplesReadyCallback callback = audioSamplesReadyCallback;
        if (callback != null) {
            callback.onWebRtcAudioRecordSamplesReady(samples);
        }
    }
}
