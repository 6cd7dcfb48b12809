/*
 * Exposes the key, value and sequence fields of an entity as a key-value pair.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * represents a key-value pair entry
 */
public class KeyValueEntry extends EntityBase {

    private long sequence = 0;

    public String getKey() {
        return getString("key");
    }

    public long getSequence() {
        // A cached zero means the sequence has not been read yet, so a stored sequence of zero is
        // re-read on every call.
        if (sequence == 0) {
            sequence = getLong("sequence");
        }
        return sequence;
    }

    public String getValue() {
        return getString("value");
    }
}
