package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device permissions for the classroom, and the lock that keeps a kicked-out student out of the
 * same room for a while (RoomSession.onLocalUserEvicted writes it to "KickOutPersonInfo").
 */
public class PermissionUtil {

    /** how long a student removed from a room can't rejoin it: 3 minutes */
    public static final long KICK_OUT_LOCK_MS = 3 * 60 * 1000L;

    public static final int REQUEST_PERMISSION_CODE = 1001;

    private static final String[] ROOM_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions the room needs (camera, microphone, storage for photos) that are
     * not granted yet.
     */
    public static void requestPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : ROOM_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * True while the user was removed from this room (serial) less than KICK_OUT_LOCK_MS ago.
     */
    public static boolean checkKickOut(Context context, String serial) {
        String roomNumber = String.valueOf(SPUtils.get(context, "KickOutPersonInfo", "RoomNumber", ""));
        if (TextUtils.isEmpty(roomNumber) || !roomNumber.equals(serial)) {
            return false;
        }
        Object time = SPUtils.get(context, "KickOutPersonInfo", "Time", 0L);
        long kickedAt = time instanceof Number ? ((Number) time).longValue() : 0L;
        return System.currentTimeMillis() - kickedAt < KICK_OUT_LOCK_MS;
    }
}
