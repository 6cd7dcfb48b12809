/*
 * Routes tagged log calls to an injected Logger when one is set, otherwise to android.util.Log,
 * after filtering by a numeric threshold. Levels are integers where lower means more severe: 200
 * error, 300 warn, 400 info, 500 debug, 600 verbose. Formatted overloads expand slf4j-style {}
 * placeholders only after the level check. setLogger also connects MXTracer's native log output to
 * the same Logger, and setLogLevel keeps MXTracer's level in step with the threshold.
 */
package com.belrazo.util;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.sdk.Logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * The logger Log {@link Logger} instance for 3rd party developer.
 *
 *
 */
public class Log {
    /**
     * Null until setLogger or setLoggerForUnitTest supplies one; log() reads it on every call, so
     * switching it takes effect immediately.
     */
    private static Logger mLogger;
    private static int mLevel = 400; // INFO by default

    public static void d(String tag, String msg) {
        log(500, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(200, tag, msg, null);
    }

    /**
     * Checks the level before formatting so that suppressed messages never pay for building the
     * string.
     */
    private static void formatAndLog(int level, String tag, String format, Object... arguments) {

        if (!isLoggable(level)) {
            return;
        }

        // arrayFormat fills each {} with the next argument; a trailing Throwable not consumed by a
        // placeholder comes back from getThrowable and is passed on as the exception.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(level, tag, ft.getMessage(), ft.getThrowable());
    }

    public static void i(String tag, String msg) {
        log(400, tag, msg, null);
    }

    /**
     * A message passes when its level number is at or below the threshold; with the default 400, w
     * at 300 is logged and d at 500 is dropped.
     */
    public static boolean isLoggable(int level) {
        return level <= mLevel;
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        if (!isLoggable(level)) {
            return;
        }
        // No Logger set: each level maps to the matching android.util.Log method, with the
        // throwable overload only when tr is non-null.
        if (mLogger == null) {
            // A level outside the five known values, such as 100, is silently not output by either
            // branch.
            switch (level) {
                case 500:
                    if (tr == null) {
                        android.util.Log.d(tag, msg);
                    } else {
                        android.util.Log.d(tag, msg, tr);
                    }
                    break;
                case 200:
                    if (tr == null) {
                        android.util.Log.e(tag, msg);
                    } else {
                        android.util.Log.e(tag, msg, tr);
                    }
                    break;
                case 400:
                    if (tr == null) {
                        android.util.Log.i(tag, msg);
                    } else {
                        android.util.Log.i(tag, msg, tr);
                    }
                    break;
                case 600:
                    if (tr == null) {
                        android.util.Log.v(tag, msg);
                    } else {
                        android.util.Log.v(tag, msg, tr);
                    }
                    break;
                case 300:
                    if (tr == null) {
                        android.util.Log.w(tag, msg);
                    } else {
                        android.util.Log.w(tag, msg, tr);
                    }
                    break;
            }
        } else {
            switch (level) {
                case 500:
                    if (tr == null) {
                        mLogger.d(tag, msg);
                    } else {
                        mLogger.d(tag, msg, tr);
                    }
                    break;
                case 200:
                    if (tr == null) {
                        mLogger.e(tag, msg);
                    } else {
                        mLogger.e(tag, msg, tr);
                    }
                    break;
                case 400:
                    if (tr == null) {
                        mLogger.i(tag, msg);
                    } else {
                        mLogger.i(tag, msg, tr);
                    }
                    break;
                case 600:
                    if (tr == null) {
                        mLogger.v(tag, msg);
                    } else {
                        mLogger.v(tag, msg, tr);
                    }
                    break;
                case 300:
                    if (tr == null) {
                        mLogger.w(tag, msg);
                    } else {
                        mLogger.w(tag, msg, tr);
                    }
                    break;
            }
        }
    }

    /**
     * Sets the Java threshold and mirrors it into MXTracer; 300 and 400 both map to Warn, and 600
     * or any other unlisted value leaves MXTracer's level as it was.
     */
    public static void setLogLevel(int logLevel) {
        mLevel = logLevel;
        switch (mLevel) {
            case 100:
                MXTracer.setLogLevel(MXLogLevel.Off);
                break;
            case 200:
                MXTracer.setLogLevel(MXLogLevel.Error);
                break;
            case 300:
            case 400:
                MXTracer.setLogLevel(MXLogLevel.Warn);
                break;
            case 500:
                MXTracer.setLogLevel(MXLogLevel.Info);
                break;
        }
    }

    public static void setLogger(final Logger logger) {
        mLogger = logger;
        if (logger != null) {
            // The listener reads mLogger when a native message arrives, not the logger captured
            // here.
            MXTracer.setNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(String tag, MXLogLevel level, String msg) {
                    // Native Info goes to the debug method, Error and Warn to their counterparts;
                    // other native levels are dropped.
                    switch (level) {
                        case Info:
                            mLogger.d(tag, msg);
                            break;
                        case Error:
                            mLogger.e(tag, msg);
                            break;
                        case Warn:
                            mLogger.w(tag, msg);
                            break;
                    }
                }
            });
        } else {
            // Clearing the logger also detaches native output from it.
            MXTracer.setNativeLogListener(null);
        }
    }

    /**
     * Replaces only the Java-side logger and leaves MXTracer's native listener untouched.
     */
    public static void setLoggerForUnitTest(Logger logger) {
        mLogger = logger;
    }

    public static void v(String tag, String msg) {
        log(600, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(300, tag, msg, null);
    }

    /**
     * When the third argument is a Throwable, Java picks this overload over the varargs one, so no
     * placeholder formatting happens.
     */
    public static void d(String tag, String msg, Throwable tr) {
        log(500, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(200, tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(400, tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(600, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(300, tag, msg, tr);
    }

    public static void d(String tag, String format, Object... arguments) {
        formatAndLog(500, tag, format, arguments);
    }

    public static void e(String tag, String format, Object... arguments) {
        formatAndLog(200, tag, format, arguments);
    }

    public static void i(String tag, String format, Object... arguments) {
        formatAndLog(400, tag, format, arguments);
    }

    public static void v(String tag, String format, Object... arguments) {
        formatAndLog(600, tag, format, arguments);
    }

    public static void w(String tag, String format, Object... arguments) {
        formatAndLog(300, tag, format, arguments);
    }
}
