/*
 * Counts down on its own thread and delivers each tick to the given Handler, so the receiver
 * handles ticks on that Handler's thread. Start it once with start(); cancel may be called from
 * any thread.
 */
package com.ralbemex.util;

import android.os.Handler;

/**
 * Counts down once a second: sends what=60 with arg1 = the seconds left, from seconds down to 0.
 */
public class CountDownThread extends Thread {

    public static final int WHAT_TICK = 60;

    private final int seconds;
    private final Handler handler;
    private volatile boolean cancelled;

    public CountDownThread(int seconds, Handler handler) {
        this.seconds = seconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        // With seconds = 3 this posts 3, 2, 1, 0: four messages over about three seconds, because
        // no sleep follows the 0 tick.
        for (int left = seconds; left >= 0 && !cancelled; left--) {
            handler.obtainMessage(WHAT_TICK, left, 0).sendToTarget();
            if (left > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
        // The flag alone would wait out the current sleep; the interrupt ends it, and run returns
        // from the catch.
        interrupt();
    }
}
