package com.belrazo.mxds;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main thread; it ticks until stopTimer.
 */
public class MXUITimer {

    public interface OnTimerListener {
        void onTimer();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;

    public void startTimer(final OnTimerListener listener, final int delayMillis) {
        stopTimer();
        mTick = new Runnable() {
            @Override
            public void run() {
                listener.onTimer();
                // The listener may have stopped the timer.
                if (mTick == this) {
                    mHandler.postDelayed(this, delayMillis);
                }
            }
        };
        mHandler.postDelayed(mTick, delayMillis);
    }

    public void stopTimer() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }
}
