package com.wellevel.util;

import android.os.Handler;

/**
 * Runs a task every period on the thread that created the timer. The first run comes one period
 * after start; a start while running changes nothing.
 */
public class Timer {
    /**
     * Bound to the creating thread's looper, which must exist.
     */
    private final Handler mHandler = new Handler();
    private final int mPeriodMs;
    private final Runnable mTask;
    private boolean mRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTask.run();
            // A stop during the task keeps the tick from being posted again.
            if (mRunning) {
                mHandler.postDelayed(this, mPeriodMs);
            }
        }
    };

    public Timer(int periodMs, Runnable task) {
        mPeriodMs = periodMs;
        mTask = task;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mTick, mPeriodMs);
        }
    }

    public void stop() {
        mRunning = false;
        // A pending tick is dropped, and the next start waits a full period again.
        mHandler.removeCallbacks(mTick);
    }
}
