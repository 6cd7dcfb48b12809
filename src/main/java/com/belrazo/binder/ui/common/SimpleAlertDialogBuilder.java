package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * Builder of plain alert dialogs, with the branded buttons of AlertDialogBuilder.
 */
public class SimpleAlertDialogBuilder extends AlertDialogBuilder {

    public SimpleAlertDialogBuilder(Context context) {
        super(context);
    }
}
