/*
 * Pauses the room's audio while a phone call rings or is active, and brings it back when the phone
 * goes idle. onReceive filters for the phone-state action and hands off to doReceivePhone, which
 * reads the call state from TelephonyManager and drives the shared CHRoomInterface singleton.
 */
package com.daldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import gardavex.room.CHRoomInterface;

/**
 * 电话状态广播监听
 */
public class ReceiverMgr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the phone-state action is acted on; any other action delivered to this receiver is
        // ignored.
        if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
            doReceivePhone(context, intent);
        }
    }

    public void doReceivePhone(Context context, Intent intent) {
        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // The call state is read from TelephonyManager at this moment, not from the intent's
        // extras.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();     //获取通话状态
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); //获得AudioManager对象

        switch (state) {
            // When the phone is idle again, local audio is re-enabled only if the local user
            // exists and its publishstate is 1, so a user who was not publishing stays silent;
            // remote streams are unmuted and the speakerphone is switched on in every case.
            case TelephonyManager.CALL_STATE_IDLE:
                //挂断
                if(CHRoomInterface.getInstance().getMySelf() != null && CHRoomInterface.getInstance().getMySelf().publishstate == 1) {
                    CHRoomInterface.getInstance().enableLocalAudio(true);
                }
                CHRoomInterface.getInstance().muteAllRemoteAudioStreams(false);
                CHRoomInterface.getInstance().setEnableSpeakerphone(true);
                // Writes the voice-call volume back at its current level with flags 0, so the
                // level is unchanged and no volume UI is shown.
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            // Ringing and off-hook both stop local capture and mute every remote stream, so the
            // room makes no sound during the call.
            case TelephonyManager.CALL_STATE_RINGING:
                //响铃
                CHRoomInterface.getInstance().enableLocalAudio(false);
                CHRoomInterface.getInstance().muteAllRemoteAudioStreams(true);
                int max1 = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                int cur1 = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //摘机
                int max2 = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                int cur2 = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                CHRoomInterface.getInstance().enableLocalAudio(false);
                CHRoomInterface.getInstance().muteAllRemoteAudioStreams(true);
                break;
        }
    }
}
