/*
 * requestPermissions stores the listener and the full array, checks each permission, and asks the
 * system only for the missing ones under a single request code. handleRequestPermissionsResult
 * matches that code and reports the outcome for the stored array. The listener and the asked array
 * are shared between the two calls, so a new request replaces the one before it. When any missing
 * permission calls for a rationale, the explanation is toasted before the system dialog.
 */
package com.torroria.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: the listener hears doAfterGrand when all are held (at once if they
 * already are), doAfterDenied with the refused ones otherwise. The activity forwards its
 * onRequestPermissionsResult to handleRequestPermissionsResult.
 */
public class PermissionHelper {
    /**
     * The code lets handleRequestPermissionsResult ignore results of other requests the activity
     * makes.
     */
    private static final int REQUEST_CODE = 0x66;
    private final Activity activity;
    private PermissionListener listener;
    private String[] asked;

    public interface PermissionListener {
        void doAfterGrand(String... permission);

        void doAfterDenied(String... permission);
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String explain, PermissionListener listener, String... permissions) {
        this.listener = listener;
        this.asked = permissions;
        List<String> missing = new ArrayList<>();
        boolean explainFirst = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
                // The |= keeps the flag true once any missing permission needs a rationale.
                explainFirst |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (missing.isEmpty()) {
            // When every permission is already held, the listener hears at once and no dialog is
            // shown.
            listener.doAfterGrand(permissions);
            return;
        }
        if (explainFirst) {
            Toast.makeText(activity, explain, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // An empty result, such as after an interrupted request, carries no answers. Each asked
        // permission is therefore checked again, and those still not held count as denied.
        if (grantResults.length == 0) {
            for (String p : asked) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        // Bounding by both arrays keeps the loop inside whichever is shorter.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // On success the whole asked array is reported, including permissions that were held
            // before the request.
            listener.doAfterGrand(asked);
        } else {
            listener.doAfterDenied(denied.toArray(new String[0]));
        }
    }
}
