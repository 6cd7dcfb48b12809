/*
 * Enumerates four content states, from NONE to MEET_UPTODATE, with no attached data.
 */
package com.belrazo.binder.core;

public enum ContentState {
    NONE,
    READY,
    UPTODATE,
    MEET_UPTODATE,
}
