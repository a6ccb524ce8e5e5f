package gardavex.rtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio routing of the engine: the communication mode while started, the microphone mute and
 * the default output (speakerphone or earpiece). stop gives back the state that start found.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {SPEAKER_PHONE, EARPIECE}

    /** Would be told of output changes; the engines pass none. */
    public interface AudioManagerEvents {
    }

    private final AudioManager mAudioManager;
    private AudioDevice mDefaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private boolean mStarted = false;
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    private boolean mSavedIsSpeakerPhoneOn = false;
    private boolean mSavedIsMicrophoneMute = false;

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Switches to communication mode and routes to the default device.
     */
    public void start(AudioManagerEvents events) {
        if (mStarted) {
            return;
        }
        mSavedAudioMode = mAudioManager.getMode();
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mStarted = true;
        selectDevice(mDefaultAudioDevice);
    }

    /**
     * Restores the audio mode, speakerphone and microphone mute saved by start.
     */
    public void stop() {
        if (!mStarted) {
            return;
        }
        mAudioManager.setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
        mAudioManager.setMicrophoneMute(mSavedIsMicrophoneMute);
        mAudioManager.setMode(mSavedAudioMode);
        mStarted = false;
    }

    public void setMicrophoneMute(boolean on) {
        if (mAudioManager.isMicrophoneMute() != on) {
            mAudioManager.setMicrophoneMute(on);
        }
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        mDefaultAudioDevice = device;
        if (mStarted) {
            selectDevice(device);
        }
    }

    public AudioDevice getDefaultAudioDevice() {
        return mDefaultAudioDevice;
    }

    private void selectDevice(AudioDevice device) {
        mAudioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
    }
}
