package com.belrazo.mxtracer;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the last crash in the app's data folder as "lastcrash.exception", where the crash upload
 * finds it on the next start; the crash then goes on to the handler that was there before.
 */
public final class MXNativeCrashLogger {

    private MXNativeCrashLogger() {
    }

    public static void initializeLogger(Context context, String folder) {
        final File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "lastcrash.exception")))) {
                    out.println("thread: " + thread.getName());
                    error.printStackTrace(out);
                } catch (IOException e) {
                    MXTracer.outputNativeLog("MXNativeCrashLogger", MXLogLevel.Error, "cannot write crash: " + e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
