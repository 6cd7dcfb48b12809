/*
 * Holds one shared event bus, created at class load with Otto's ThreadEnforcer.ANY, which puts no
 * limit on the posting thread.
 */
package com.belrazo.binder.event;

import com.squareup.otto.ThreadEnforcer;
import lib.eventbus.core.EventBus;

final public class DefaultHolders {
    private static final EventBus defaultHolder = new EventBus(ThreadEnforcer.ANY);

    public static EventBus getDefaultHolder() {
        return defaultHolder;
    }
}
