package com.daldatia.utils;

import android.os.Handler;
import android.os.Looper;

import com.daldatia.interfaces.TranslateCallback;

/**
 * Translates a chat message, question or notice: Chinese text into English, any other text into
 * Chinese. The request runs off the UI thread; the result goes to the callback on the UI thread
 * with the list position it was asked for.
 */
public class Translate {

    private TranslateCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setCallback(TranslateCallback callback) {
        mCallback = callback;
    }

    public void translate(final int position, final String text) {
        final String to = containsChinese(text) ? "en" : "zh";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = TranslateService.translate(text, to);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onResult(position, result);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
