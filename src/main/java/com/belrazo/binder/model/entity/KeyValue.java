/*
 * Holds a mutable string key and string value together with an enabled flag, through plain getters
 * and setters.
 */
package com.belrazo.binder.model.entity;

public class KeyValue {
    private String value;
    private String key;
    private boolean enabled;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
