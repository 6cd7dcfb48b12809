/*
 * Interface constants hold two-element size, offset and scale arrays; initializing the interface
 * calls initColors once to set initialized.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

/**
 * @filename: GridSizes.java
 */

public interface GridSizes {
    int[] maxSize = {320, 280};
    int[] DEFAULT_SIZE = {320, 280};
    float[] logoOffsets = { 138.0f, 164.05103f };
    float[] logoScales = {
        196.0f, 233.0f
    };

    float[] headerSize = { 70 * 2f, 70 * 2f };
    float[] footerSize = { 90 * 2f, 90 * 2f };

    /**
     * initColors always returns true, so this flag is always true.
     */
    boolean initialized = initColors();

    public static boolean initColors() {
        // The computed colors are not kept.
        Color.rgb(255, 255, 255);
        Color.rgb(255, 165, 0);
        return true;
    }
}
