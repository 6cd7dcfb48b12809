/*
 * Menu entry holding a fixed id together with a title, subtitle, icon resource and click listener,
 * none of which has a setter after construction.
 */
package com.belrazo.binder.fileimport;

import android.view.View;

public final class MenuItem2 {

    private final int id;
    private String title;
    private String subtitle;
    private int iconRes;
    private View.OnClickListener listener;

    /**
     * This public constructor always uses id 22 and no subtitle; any other id has to come through
     * the package-private constructor.
     */
    public MenuItem2(String title, int iconRes, View.OnClickListener listener) {
        this(22, title, iconRes, null, listener);
    }

    MenuItem2(int id, String title, int iconRes, String subtitle, View.OnClickListener listener) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.subtitle = subtitle;
        this.listener = listener;

    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

}
