package com.belrazo.meetsdk;

/**
 * The annotation session of a shared page: its id and the name shown for it.
 */
public interface SessionInfo {
    String getId();

    String getName();
}
