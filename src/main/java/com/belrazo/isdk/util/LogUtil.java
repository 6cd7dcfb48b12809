/*
 * Forwards a tag and message to MXTracer.outputNativeLog at Info, Error or Warn level, with one
 * static method per level and nothing else added.
 */
package com.belrazo.isdk.util;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

/**
 * Native logging util
 */
public class LogUtil {
    public static void logInfo(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Info, msg);
    }

    public static void logError(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Error, msg);
    }

    public static void logWarn(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Warn, msg);
    }
}
