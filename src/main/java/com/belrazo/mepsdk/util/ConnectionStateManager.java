/*
 * Keeps one process-wide integer state and an optional cleanup listener, with the instance created
 * lazily through double-checked locking on a volatile field. setState reacts only to a change of
 * value: state 2 drops the listener without calling it, state 5 runs its cleanup once and then
 * drops it, and states 1 and 3 count as logged in.
 */
package com.belrazo.mepsdk.util;

public class ConnectionStateManager {

    public static ConnectionStateManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionStateManager.class) {
                if (instance == null) {
                    instance = new ConnectionStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return state == 1 || state == 3;
    }

    public void setState(int newState) {
        // Setting the current value again is a no-op, so cleanup cannot fire twice for one
        // transition.
        if (state != newState) {
            state = newState;
            switch (state) {
                case 2: {
                    listener = null;
                    break;
                }
                case 5: {
                    if (listener != null) {
                        listener.cleanup();
                        listener = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void setListener(Cleanup listener) {
        this.listener = listener;
    }

    private static volatile ConnectionStateManager instance = null;

    private int state = 0;
    private Cleanup listener;

    interface Cleanup {
        public void cleanup();
    }
}
