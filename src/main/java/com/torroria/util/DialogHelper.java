package com.torroria.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs of the app.
 */
public class DialogHelper {

    private DialogHelper() {
    }

    /** A spinner with a message; the caller shows and dismisses it. */
    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}
