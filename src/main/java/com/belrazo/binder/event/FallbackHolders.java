/*
 * Holds a second process-wide event bus, separate from the default one, also built with
 * ThreadEnforcer.ANY.
 */
package com.belrazo.binder.event;

import com.squareup.otto.ThreadEnforcer;
import lib.eventbus.core.EventBus;

final public class FallbackHolders {
    private static final EventBus fallbackHolder = new EventBus(ThreadEnforcer.ANY);

    public static EventBus getFallbackHolder() {
        return fallbackHolder;
    }
}
