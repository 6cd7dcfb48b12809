package com.belrazo.binder.ui.vo;

/**
 * A tab of the search screen: its id, icon and title.
 */
public class TabItemVo {
    private final int id;
    private final int iconResId;
    private String title;

    public TabItemVo(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
