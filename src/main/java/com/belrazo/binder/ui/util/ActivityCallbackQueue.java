package com.belrazo.binder.ui.util;

import android.app.Activity;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A small class to manage the callbacks of the activities
 */
public class ActivityCallbackQueue {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static volatile ActivityCallbackQueue instance = new ActivityCallbackQueue();

    /**
     * The queue is thread-safe, so enqueue and dequeue may be called from different threads.
     */
    private ConcurrentLinkedQueue<ActivityCallback> callbacks = new ConcurrentLinkedQueue<ActivityCallback>();

    /**
     * The constructor is public, so other instances can exist next to the shared one.
     */
    public ActivityCallbackQueue() {

    }

    /**
     * @return the singleton instance
     */
    public static ActivityCallbackQueue getInstance() {
        return instance;
    }

    /**
     * add the callback to the queue
     */
    public void enqueue(ActivityCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * @return return and remove the first element in the queue, or null if the queue is empty
     */
    public ActivityCallback dequeue() {
        return this.callbacks.poll();
    }

    public boolean hasPending() {
        return !this.callbacks.isEmpty();
    }

    /**
     * the callback interface
     */
    public interface ActivityCallback {
        /**
         * this is the callback method to run the request with the given activity
         */
        public void run(Activity activity);
    }

}
