/*
 * Stores, reads and removes a database password keyed by database name.
 */
package com.belrazo.isdk.core;

public interface KeyChainStore {
    String getDbPass(String dbName);

    boolean setDbPass(String dbName, String dbPass);

    boolean removeDbPass(String dbName);
}
