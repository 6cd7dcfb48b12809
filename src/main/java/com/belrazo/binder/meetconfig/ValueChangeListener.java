/*
 * Receives an integer change as its old and new values.
 */
package com.belrazo.binder.meetconfig;

public interface ValueChangeListener {
    void onValueChanged(int oldValue, int newValue);
}
