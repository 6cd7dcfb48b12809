/*
 * Minimal contract SelectionManager needs to track and restyle a list holder.
 */
package com.belrazo.binder.ui.files;

public interface Selectable {
    int getPosition();

    long getItemId();

    void setActivated(boolean status);

    void setSelectionMode(boolean enabled);
}
