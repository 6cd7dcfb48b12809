package com.belrazo.binder.ui.app;

/**
 * Marker interface.
 */
public interface EmptyMarker {
}
