package com.belrazo.binder.ui.widget;

/**
 * Marks an input view that gives up its focus when the user touches outside it.
 */
public interface Marker {
}
