/*
 * Abstract TimeTickListener base; subclasses must implement its listener methods and both
 * time-update callbacks.
 */
package com.belrazo.binder.meetconfig;

public abstract class AbstractTimeListener implements TimeTickListener {
    public AbstractTimeListener() {
    }

    public abstract void onTimeUpdated(long time);

    public abstract void onNamedTimeUpdated(String name, long time);
}
