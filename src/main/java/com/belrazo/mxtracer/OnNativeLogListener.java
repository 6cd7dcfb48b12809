/*
 * Receives local log lines that MXTracer would otherwise send to Android's Log.
 */
package com.belrazo.mxtracer;

public interface OnNativeLogListener {
	void onOutputLocalLog(String tag, MXLogLevel level, String msg);
}
