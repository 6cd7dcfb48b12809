package com.belrazo.binder.ui.widget.table.model;

/**
 * The data of a row: icon, title, whether it can be picked and its accessory.
 */
public class RowItem {
    private int icon;
    private String title;
    private boolean enabled = true;
    private AccessoryType accessory = AccessoryType.NONE;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
    }
}
