/*
 * Wraps a long of flags and tests bits 10 and 11, worth 1024 and 2048; for example, flags 3072 has
 * both set.
 */
package com.belrazo.binder.model.vo;

public class BitFlags {

    private long flags;

    public BitFlags(long flags) {
        this.flags = flags;
    }

    public boolean isBit11Set() {
        long element = 1 << 11;
        return ((flags & element) != 0);
    }

    public boolean isBit10Set() {
        long element = 1 << 10;
        return ((flags & element) != 0);
    }
}
