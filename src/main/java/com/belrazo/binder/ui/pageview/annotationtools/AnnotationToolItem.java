/*
 * Holds one annotation tool's numeric type, whose value picks its icon and label, and a changeable
 * enabled flag that the list toggles and the store saves.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

/**
 *
 * Model class to display annotation tool with its state.
 * 
 */
public class AnnotationToolItem {
    private boolean enabled;

    private int type;

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    public AnnotationToolItem(int type, boolean enable) {
        this.type = type;
        this.enabled = enable;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
