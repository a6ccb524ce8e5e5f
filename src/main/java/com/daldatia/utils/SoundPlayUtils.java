/*
 * Plays short prompt sounds through one shared SoundPool, reached through the lazily created
 * getInstance singleton. The init*Sound methods must run before the play methods: they set each
 * resource id, which stays -1 until then, and preload the sounds into mPositionData under fixed
 * names. Each play method looks up the preloaded sound by the same name, plays it and records the
 * stream ID in mPlayPositionData. The permission-check prompts are stopped by name through that
 * map. resetInstance releases the pool and clears everything, so sounds must be initialised again
 * before anything plays.
 */
package com.daldatia.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.daldatia.R;
import com.quabetra.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoundPlayUtils {
    private static SoundPlayUtils instance = null;
    /**
     * Static, so every instance shares one pool; it is null after resetInstance and is rebuilt by
     * init when play or an init*Sound method finds it missing.
     */
    private static SoundPool mSoundPlayer;
    /**
     * Sound name to the sound ID returned by SoundPool.load; only the init*Sound methods fill it.
     */
    private Map<String, Integer> mPositionData = new HashMap<String, Integer>();
    /**
     * Sound name to the stream ID of that name's latest play; a newer play overwrites the entry,
     * so only the most recent stream of a name can be stopped.
     */
    private Map<String, Integer> mPlayPositionData = new HashMap<String, Integer>();

    /**
     * Each resource id stays -1 until its init method assigns it; play treats -1 as "not loaded"
     * and does nothing.
     */
    private int mMicResId = -1;
    private int mCameraResId = -1;
    private int mSpeakerRedId = -1;
    private int mSuccessResId = -1;
    private int mFailedRedId = -1;
    private int mTrophyTonesResId = -1;
    private int mTimerRedId = -1;

    public SoundPlayUtils() {
        init();
    }

    /**
     * Synchronized so two threads calling it at once cannot each build an instance and a pool.
     */
    public static synchronized SoundPlayUtils getInstance() {
        if (instance == null) {
            //资源空时,新建
            instance = new SoundPlayUtils();
        }
        return instance;
    }

    /**
     * 重置类
     */
    public void resetInstance() {
        // Releasing the pool frees every loaded sound, so the stored sound and stream IDs become
        // meaningless; that is why both maps are cleared and all resource ids go back to -1.
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
        if (instance != null) {
            instance = null;
        }
        mPositionData.clear();
        mPlayPositionData.clear();
        mMicResId = -1;
        mCameraResId = -1;
        mSpeakerRedId = -1;
        mSuccessResId = -1;
        mFailedRedId = -1;
        mTrophyTonesResId = -1;
        mTimerRedId = -1;
    }


    /**
     * init class init sound pool
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= 21) {  // API 21
            SoundPool.Builder builder = new SoundPool.Builder();
            // Up to 10 streams can sound at once.
            builder.setMaxStreams(10);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // Routing through the music stream makes these prompts follow the media volume.
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            builder.setAudioAttributes(attrBuilder.build());
            mSoundPlayer = builder.build();
        } else {
            // Pre-API-21 constructor with the same 10 streams and music stream; the last argument
            // is the sample-rate quality.
            mSoundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * 播放音频
     *
     * @param name  音频名称
     * @param resId 音频资源id
     */

    private void play(Context context, String name, int resId) {
        // -1 means the matching init*Sound method was never called or resetInstance ran, so the
        // call is silently ignored.
        if (resId == -1) return;
        if (mSoundPlayer == null) {
            init();
        }
        //优先从内存中加载音频
        if (mPositionData.size() > 0 && mPositionData.containsKey(name)) {
            Integer soundID = mPositionData.get(name);
            if (soundID != null) {
                // Plays at 0.5 volume on both channels, priority 0, no loop and normal rate; the
                // returned stream ID is kept so unplay can stop it.
                int play_id = mSoundPlayer.play(soundID, 0.5f, 0.5f, 0, 0, 1.f);
                mPlayPositionData.put(name, play_id);
            } else {
                loadAndPlay(context, name, resId);
            }
        } else {
            // A name that was never preloaded is loaded from its resource here; the new sound ID
            // is not stored in mPositionData, so each such call loads the resource again.
            loadAndPlay(context, name, resId);
        }
    }


    /**
     * 停止音频播放
     *
     * @param name 播放的音频名称
     */
    private void unplay(String name) {
        if (mSoundPlayer == null) {
            return;
        }
        if (mPlayPositionData.size() > 0 && mPlayPositionData.containsKey(name)) {
            Integer soundID = mPlayPositionData.get(name);
            // SoundPool.stop takes a stream ID, which is what this map holds.
            if (soundID != null)
                mSoundPlayer.stop(soundID);
        }
    }

    /**
     * 加载并播放音频
     *
     * @param resId   音频资源id
     */
    private void loadAndPlay(Context context, String name, int resId) {
        if (resId == -1) return;
        int soundID = mSoundPlayer.load(context, resId, 1);
        int play_id = mSoundPlayer.play(soundID, 0.5f, 0.5f, 0, 0, 1.f);
        mPlayPositionData.put(name, play_id);
    }

    /**
     * 播放倒计时音频
     */
    public void playTimerAudio(Context context) {
        play(context, "ys_timer_sound", mTimerRedId);
    }

    /**
     * 播放奖杯的音频
     */
    public void playTrophyAudio(Context context) {
        play(context, "ys_trophy_tones", mTrophyTonesResId);
    }

    /**
     * 播放摄像头检测中音频
     */
    public void playCameraCheckAudio(Context context) {
        // Stopping every "_check" stream first means only one check prompt is audible at a time.
        unPlayAllPermissionCheckAudio();
        play(context, "ys_camera_check", mCameraResId);
    }

    /**
     * 播放麦克风检测中音频
     */
    public void playMicCheckAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context, "ys_mic_check", mMicResId);
    }

    /**
     * 播放speaker检测中音频
     */
    public void playSpeakerCheckAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context, "ys_speaker_check", mSpeakerRedId);
    }

    /**
     * 播放检测成功音频
     */
    public void playSuccessAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context, "ys_success_check", mSuccessResId);
    }

    /**
     * 播放检测失败音频
     */
    public void playFailedAudio(Context context) {
        unPlayAllPermissionCheckAudio();
        play(context, "ys_failed_check", mFailedRedId);
    }


    /**
     * 停止所有检测音频
     */
    public void unPlayAllPermissionCheckAudio() {

        // Picks streams by the "_check" suffix: the five check names end with it, while
        // "ys_timer_sound" and "ys_trophy_tones" do not, so those keep playing.
        Set<String> keySet = mPlayPositionData.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (name.endsWith("_check")) {
                unplay(name);
            }
        }
    }

    /**
     * 初始化时获取资源
     */

    public void initTimerSound(Context context) {
        if (mSoundPlayer == null) {
            init();
        }
        // Setting the id before loading is what lets play get past its -1 guard later.
        mTimerRedId = R.raw.ys_timer;
        int timer_sound_id = mSoundPlayer.load(context, mTimerRedId, 1);
        mPositionData.put("ys_timer_sound", timer_sound_id);
    }

    public void initTroPhySound(Context context) {
        if (mSoundPlayer == null) {
            init();
        }
        mTrophyTonesResId = R.raw.ys_trophy_tones;
        int trophy_sound_id = mSoundPlayer.load(context, mTrophyTonesResId, 1);
        mPositionData.put("ys_trophy_tones", trophy_sound_id);
    }

    /**
     * 初始化检查权限的音频
     */
    public void initCheckPermissionSound(Context context) {
        if (mSoundPlayer == null) {
            init();
        }
        String language = Tools.getSystemLanguage();
        boolean isZh;
        // "tw" or "ch" selects the _cn resources; any other language string selects the _en ones.
        if (language.equals("tw") || language.equals("ch")) {
            isZh = true;
        } else {
            isZh = false;
        }
        mCameraResId = isZh ? R.raw.ys_camera_check_cn : R.raw.ys_camera_check_en;
        mMicResId = isZh ? R.raw.ys_mic_check_cn : R.raw.ys_mic_check_en;
        mSpeakerRedId = isZh ? R.raw.ys_speaker_check_cn : R.raw.ys_speaker_check_en;
        mSuccessResId = isZh ? R.raw.ys_success_check_cn : R.raw.ys_success_check_en;
        mFailedRedId = isZh ? R.raw.ys_failed_check_cn : R.raw.ys_failed_check_en;
        // These names must match the names passed to play in the play*Audio methods, or play falls
        // back to loading the resource each time.
        int camera_sound_id = mSoundPlayer.load(context, mCameraResId, 1);
        mPositionData.put("ys_camera_check", camera_sound_id);
        int mic_sound_id = mSoundPlayer.load(context, mMicResId, 1);
        mPositionData.put("ys_mic_check", mic_sound_id);
        int speaker_sound_id = mSoundPlayer.load(context, mSpeakerRedId, 1);
        mPositionData.put("ys_speaker_check", speaker_sound_id);
        int success_sound_id = mSoundPlayer.load(context, mSuccessResId, 1);
        mPositionData.put("ys_success_check", success_sound_id);
        int failed_sound_id = mSoundPlayer.load(context, mFailedRedId, 1);
        mPositionData.put("ys_failed_check", failed_sound_id);
    }
}
