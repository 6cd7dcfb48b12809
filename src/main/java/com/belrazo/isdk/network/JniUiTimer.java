/*
 * Repeating main-thread timer that calls nativeOnTimer with the pointer given to the constructor.
 * startTimer cancels any running timer and fires the first tick at once. After that, each tick
 * reposts itself after the set delay until stopTimer clears it.
 */
package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

public class JniUiTimer extends Handler {

	private TimerRunnable mTimerRun;
	private int mDelayMillis;

	private long mNativePointer=0;


	private class TimerRunnable implements Runnable{
		@Override
		public void run() {
			nativeOnTimer(mNativePointer);
			// This identity check ends an old chain. After stopTimer, or after a restart from
			// inside nativeOnTimer, this runnable finds a null or different mTimerRun and does not
			// reschedule.
			if(mTimerRun==this){
				JniUiTimer.this.postDelayed(this, mDelayMillis);
			}
		}
	}

	public JniUiTimer(long pointer){
		super(Looper.getMainLooper());
		mNativePointer=pointer;
	}

	public void startTimer(int delay_millis){
		if(mTimerRun!=null){
			stopTimer();
		}

		mDelayMillis=delay_millis;

		if(mTimerRun==null){
			mTimerRun=new TimerRunnable();
		}

		post(mTimerRun);
	}

	public void stopTimer(){
		removeCallbacks(mTimerRun);
		mTimerRun=null;
	}

	private native void nativeOnTimer(long pointer);
}
