/*
 * Pairs a flag's current on/off value with whether it may be changed; only the value has a setter,
 * so overridability is fixed at construction.
 */
package com.belrazo.binder.common.flags.state;

public class FlagState {

    protected boolean enabled = false;
    protected boolean overridable = true;

    public FlagState(boolean enabled, boolean overridable) {
        this.enabled = enabled;
        this.overridable = overridable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOverridable() {
        return overridable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
