package com.belrazo.mxvideo;

/**
 * Device facts that the capture settings depend on.
 */
public class MXCPUMemoryUtil {
    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
