/*
 * Receives server log messages forwarded by MXTracer.outputServerLog.
 */
package com.belrazo.mxtracer;

public interface OnServerLogListener {
	void onOutputServerLog(String tag, int level, String msg);
}
