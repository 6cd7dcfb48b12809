package com.belrazo.mepwl.acra;

import android.app.Application;

import com.belrazo.util.Log;

/**
 * Sets up crash reporting for the application: an uncaught exception is logged, then handed on
 * to the handler that was installed before.
 */
public class AcraInitializer {

    private static final AcraInitializer INSTANCE = new AcraInitializer();

    private boolean initialized;

    public static AcraInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("Crash", "Uncaught exception in " + thread.getName() + " of "
                    + application.getPackageName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
