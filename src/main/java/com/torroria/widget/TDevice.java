/*
 * Static checks of device state: whether a network is connected, and hiding the soft keyboard of a
 * view's window.
 */
package com.torroria.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torroria.AppContext;

/**
 * Device state: network and soft keyboard.
 */
public class TDevice {

    private TDevice() {
    }

    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no network is active, and that counts as no internet.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(View view) {
        // A null view is ignored. Otherwise the keyboard is hidden for the window that the view is
        // attached to.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
