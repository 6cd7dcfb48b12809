package com.belrazo.binder.ui.widget.table.model;

/**
 * The data of a section header.
 */
public class SectionItem {
}
