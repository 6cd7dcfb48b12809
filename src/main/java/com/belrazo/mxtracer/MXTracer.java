/*
 * Routes log messages from native code to listeners the app registers, falling back to Android's
 * Log when no local-log listener is set. The level and both listeners live in volatile static
 * fields, so setters and output calls may run on different threads.
 */
package com.belrazo.mxtracer;

import android.util.Log;

public class MXTracer {

	private static volatile MXLogLevel mMXLogLevel = MXLogLevel.Info;
	private static volatile OnNativeLogListener mNativeLogListener;
	private static volatile OnServerLogListener mServerLogListener;

	private MXTracer() {
	}

	public static MXLogLevel getLogLevel() {
		return mMXLogLevel;
	}

	public static int getLogLevelAsInt() {
		return mMXLogLevel.getValue();
	}

	public static void init() {
	}

	public static void outputNativeLog(String tag, int level, String msg) {
		// Reading the volatile field once means the null check and the call use the same listener,
		// even if another thread replaces it in between.
		OnNativeLogListener listener = mNativeLogListener;
		if (listener != null) {
			listener.onOutputLocalLog(tag, MXLogLevel.valueOf(level), msg);
		} else {
			switch (MXLogLevel.valueOf(level)) {
				case Info:
					Log.i(tag, msg);
					break;
				case Warn:
					Log.w(tag, msg);
					break;
				case Error:
					Log.e(tag, msg);
					break;
				// Levels other than Info, Warn and Error are dropped when no listener is set.
				default:
					break;
			}
		}
	}

	public static void outputServerLog(String level, String msg) {
		OnServerLogListener listener = mServerLogListener;
		// Without a listener, server logs are discarded.
		if (listener != null) {
			listener.onOutputServerLog(level, 0, msg);
		}
	}

	public static void setLogLevel(MXLogLevel logLevel) {
		mMXLogLevel = logLevel;
	}

	public static void setNativeLogListener(OnNativeLogListener listener) {
		mNativeLogListener = listener;
	}

	public static void setServerLogListener(OnServerLogListener listener) {
		mServerLogListener = listener;
	}

	public static void outputNativeLog(String tag, MXLogLevel level, String msg) {
		OnNativeLogListener listener = mNativeLogListener;
		if (listener != null) {
			listener.onOutputLocalLog(tag, level, msg);
		} else {
			switch (level) {
				case Info:
					Log.i(tag, msg);
					break;
				case Warn:
					Log.w(tag, msg);
					break;
				case Error:
					Log.e(tag, msg);
					break;
				default:
					break;
			}
		}
	}

}
