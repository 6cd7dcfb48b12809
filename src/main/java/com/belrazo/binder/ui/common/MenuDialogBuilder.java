package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * Builder of the item menus shown as dialogs, with the branded buttons of AlertDialogBuilder.
 */
public class MenuDialogBuilder extends AlertDialogBuilder {

    public MenuDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
