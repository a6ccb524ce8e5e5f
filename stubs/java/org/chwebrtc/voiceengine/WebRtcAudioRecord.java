/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * There is no recorder here: the registered callback is kept and never called.
 */
package org.chwebrtc.voiceengine;

public class WebRtcAudioRecord {
    private static WebRtcAudioRecordSamplesReadyCallback audioSamplesReadyCallback = null;

    /** Receives each buffer of recorded samples. */
    public interface WebRtcAudioRecordSamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /** One buffer of recorded PCM samples (the stand-in records none). */
    public static class AudioSamples {
    }

    public static void setOnAudioSamplesReady(WebRtcAudioRecordSamplesReadyCallback callback) {
        audioSamplesReadyCallback = callback;
    }
}
