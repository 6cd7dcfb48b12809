package com.belrazo.binder.ui.widget.table.model;

/**
 * What a row shows at its end: nothing, or the arrow that says it opens something.
 */
public enum AccessoryType {
    NONE, DISCLOSURE
}
