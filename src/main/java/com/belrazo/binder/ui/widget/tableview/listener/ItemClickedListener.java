package com.belrazo.binder.ui.widget.tableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.table.model.IndexPath;

/**
 * Told when the accessory of a table cell is tapped.
 */
public interface ItemClickedListener {
    void onItemClicked(View view, IndexPath indexPath);
}
