/*
 * Shows a text as a short toast; the private constructor leaves only the static call.
 */
package com.torroria.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class SimplexToast {

    private SimplexToast() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
