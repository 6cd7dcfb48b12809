/*
 * Mutable row model holding a label, key, description and checked flag; the strings start null and
 * checked starts false.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;

public class ItemDetail {
    private String label;
    private String key;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    public ItemDetail() {
        new ArrayList<>();
    }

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Declared after its accessors; stays false until setChecked is called.
     */
    private boolean checked;
}
