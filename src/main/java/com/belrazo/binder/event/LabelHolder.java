/*
 * Wraps one label string, fixed at construction with no setter.
 */
package com.belrazo.binder.event;

public class LabelHolder {
    private String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
