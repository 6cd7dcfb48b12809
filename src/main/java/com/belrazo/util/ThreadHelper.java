package com.belrazo.util;

/**
 * Runs a task's background work on the IO pool and hands its result to the main thread.
 */
public final class ThreadHelper {

    public static abstract class Task<T> implements Runnable {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                final T result = doInBackground();
                AppExecutors.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                AppExecutors.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }
    }

    private ThreadHelper() {
    }

    public static <T> void executeByIo(Task<T> task) {
        AppExecutors.diskIO().execute(task);
    }
}
