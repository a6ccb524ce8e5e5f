package com.daldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldatia.utils.SoundPlayUtils;

/**
 * Hears a change of the system language while in a room and reloads the device-check voice
 * prompts, which come in a Chinese and an English version.
 */
public class ReceiverLanguage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            SoundPlayUtils.getInstance().initCheckPermissionSound(context);
        }
    }
}
