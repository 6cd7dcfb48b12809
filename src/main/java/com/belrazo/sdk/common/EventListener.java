package com.belrazo.sdk.common;

/**
 * Called when an event with the given payload happens.
 */
public interface EventListener<T> {

    void onEvent(T param);
}
