/*
 * Holds one calendar cell: an optional date plus its selected and enabled flags.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class DateState {
    private Date date;
    private boolean selected;
    private boolean enabled = false;

    /**
     * Builds a cell with no date that starts unselected; this is the only constructor that can
     * make enabled true.
     */
    public DateState(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Cells built with a date stay disabled, because enabled keeps its default of false.
     */
    public DateState(Date date, boolean selected) {
        this.date = date;
        this.selected = selected;
    }

    public Date getDate() {
        return date;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean select) {
        selected = select;
    }
}
