package com.belrazo.sdk.common;

import android.view.View;

/**
 * Called when the user acts on a view that shows the given item.
 */
public interface ActionListener<T> {

    void onAction(View view, T param);
}
