/*
 * Runs the given task at a fixed period on a Timer thread, starting at once, from start() until
 * stop(); after a stop it can be started again.
 */
package com.ralvovo.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task every period milliseconds on a timer thread, from start() until stop().
 */
public class MyTimeTask {
    private final long period;
    private final TimerTask task;
    private Timer timer;

    public MyTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            // The task is wrapped because a TimerTask can be scheduled only once, and wrapping
            // lets the same task run again after a stop.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, 0, period);
        }
    }

    /**
     * Cancelling discards the timer, so the next start creates a new one.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
