/*
 * Mutable row model that pairs a display label and a key with a selected flag, which starts false
 * until setSelected is called.
 */
package com.belrazo.binder.ui.vo;

public class LabeledSelection {
    private String label;
    private boolean selected;
    private String key;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
