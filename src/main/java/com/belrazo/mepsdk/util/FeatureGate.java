/*
 * Combines three flags into one switch that is active only when enabled, available and not
 * suppressed.
 */
package com.belrazo.mepsdk.util;

public final class FeatureGate {
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }


    public boolean isActive() {
        return enabled && !suppressed && available;
    }

    public FeatureGate() {
    }

    /**
     * With these defaults a new gate stays inactive until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private boolean suppressed = false;
    private boolean available = true;
}
