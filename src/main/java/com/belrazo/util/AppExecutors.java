/*
 * Hands out process-wide executors from one lazily built instance: a single-thread executor for
 * disk work, so its tasks run one at a time in submission order, a three-thread network pool, and
 * a Handler on the main looper.
 */
package com.belrazo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public final class AppExecutors {

    private static final int THREAD_COUNT = 3;

    private final Executor diskIO;

    private final Executor networkIO;

    private final Handler mainHandler;

    public static Executor diskIO() {
        return Nested.INSTANCE.diskIO;
    }

    public static Handler mainHandler() {
        return Nested.INSTANCE.mainHandler;
    }

    public static Executor networkIO() {
        return Nested.INSTANCE.networkIO;
    }


    /**
     * Nested holder of the lazily created singleton instance.
     */
    static private final class Nested {
        /**
         * Built during class initialization of Nested, which the JVM runs once and thread-safely
         * on first access.
         */
        private static final AppExecutors INSTANCE = new AppExecutors(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(THREAD_COUNT), new Handler(Looper.getMainLooper()));
    }

    private AppExecutors(Executor diskIO, Executor networkIO, Handler mainHandler) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainHandler = mainHandler;
    }

}
