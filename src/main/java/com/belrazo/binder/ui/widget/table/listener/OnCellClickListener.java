package com.belrazo.binder.ui.widget.table.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.table.model.IndexPath;

/**
 * Told when the user taps an enabled row of a UITableView.
 */
public interface OnCellClickListener {
    void onCellClick(View superView, IndexPath indexPath);
}
