/*
 * Empty interface that declares no methods.
 */
package com.belrazo.binder.ui.app;

public interface Marker {
}
