package com.belrazo.sdk.common;

/**
 * A controller of an SDK screen; cleanup releases what it holds.
 */
public interface BaseController {

    void cleanup();
}
