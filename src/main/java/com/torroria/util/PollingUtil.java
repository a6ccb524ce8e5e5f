package com.torroria.util;

import android.os.Handler;

/** Runs a task again and again on the given handler, interval milliseconds apart. */
public class PollingUtil {
    private final Handler handler;

    public PollingUtil(Handler handler) {
        this.handler = handler;
    }

    /** runImmediately: the first run is now rather than after one interval. */
    public void startPolling(final Runnable runnable, final long interval, boolean runImmediately) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handler.postDelayed(this, interval);
            }
        };
        if (runImmediately) {
            handler.post(task);
        } else {
            handler.postDelayed(task, interval);
        }
    }
}
